/*
 * Runs ManagedObjectHandlerBean inside the test container against the rows that ManagedObjects
 * writes. It checks the revision rows the bean produces and what a committed entity change writes.
 * Setup writes the shared rows once and looks up the bean. Each test that writes begins a JTA
 * transaction from OpenEJB's TransactionManager, opens an EntityManager from the mdm persistence
 * unit after that begin, and commits before reading back through TestDatabase. The revision query
 * reads every revision of objects 2000-2999, so its expected list holds only if nothing else in
 * the JVM writes revisions for those ids.
 */
package com.dalvavio.mobilecontrol.server.managedobject;

import static com.dalvavio.mobilecontrol.server.managedobject.ManagedObjects.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ejb.EJBTransactionRequiredException;
import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.transaction.TransactionManager;

import org.apache.openejb.loader.SystemInstance;
import org.apache.openejb.spi.ContainerSystem;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dalvavio.mobilecontrol.server.managedobject.app.App;
import com.dalvavio.testsupport.ServerContainer;
import com.dalvavio.testsupport.TestDatabase;

/**
 * ManagedObjectHandlerBean writes the revisions of the objects that the caller's transaction
 * changes, and the entity listeners run when such a change is written.
 */
public class ManagedObjectHandlerBeanContainerTest {

	/**
	 * Set once by write before any test runs and shared by all tests of the class.
	 */
	private static ManagedObjectHandlerBean handler;

	@BeforeClass
	public static void write() throws Exception {
		// Starts the container if needed and inserts the shared rows at most once per JVM, so
		// other test classes that also call it don't insert twice.
		ManagedObjects.write();
		handler = ServerContainer.lookup(ManagedObjectHandlerBean.class);
	}

	@Test
	public void aCreatedUpdatedAndDeletedRevisionIsWrittenForEachType() throws Exception {
		// One object of each type, ordered by discriminator 0 to 6, so an index in this list is
		// the discriminator the expected rows assume: 2000 is an app (0) and 2013 a task bundle
		// (4).
		List<Long> ids = Arrays.asList(2000L, IOS_PROFILE, ANDROID_PROFILE, WINPHONE_PROFILE, 2013L, DOCUMENT,
				WINDESKTOP_PROFILE);
		// The handler refuses to work without the caller's transaction (see
		// revisionsNeedTheCallersTransaction), so the test begins one itself.
		TransactionManager transaction = SystemInstance.get().getComponent(TransactionManager.class);
		transaction.begin();
		// Created after begin, so the objects found through it take part in that transaction.
		EntityManager em = unit().createEntityManager();
		for (Long id : ids) {
			ManagedObject object = em.find(ManagedObject.class, id);
			// Order matters: the persist revision still sees insertedby admin, and the editor is
			// set before the update and delete revisions, so both of those carry it.
			handler.createPersistRevision(object);
			object.setUpdatedBy("editor " + id);
			handler.createUpdateRevision(object);
			handler.createDeleteRevision(object);
		}
		// All 21 revisions (7 objects times 3 actions) are written in this single commit.
		transaction.commit();
		em.close();

		List<List<Object>> expected = new ArrayList<>();
		for (int type = 0; type < ids.size(); type++) {
			for (String action : Arrays.asList("created", "updated", "deleted")) {
				// intValue because the query returns int for this column. For index 1 (2010) the
				// rows are (2010, 1, created, admin, 1, 1), (2010, 1, updated, editor 2010, 1, 1)
				// and (2010, 1, deleted, editor 2010, 1, 1). The two 1L are the matching row
				// counts in the type tables and in the OS relation.
				expected.add(Arrays.<Object>asList(ids.get(type).intValue(), type, action,
						action.equals("created") ? "admin" : "editor " + ids.get(type), 1L, 1L));
			}
		}
		// each revision has its row in the table of its type and the object's OS
		assertEquals(expected, TestDatabase.query("SELECT r.managedobjectid, r.discriminator, r.revisionaction,"
				+ " r.insertedby, (SELECT COUNT(*) FROM (SELECT managedobjectrevisionid id FROM apprevision"
				+ " UNION ALL SELECT managedobjectrevisionid FROM iosprofilerevision"
				+ " UNION ALL SELECT managedobjectrevisionid FROM androidprofilerevision"
				+ " UNION ALL SELECT managedobjectrevisionid FROM winphoneprofilerevision"
				+ " UNION ALL SELECT managedobjectrevisionid FROM taskbundlerevision"
				+ " UNION ALL SELECT managedobjectrevisionid FROM manageddocumentrevision"
				+ " UNION ALL SELECT managedobjectrevisionid FROM windesktopprofilerevision) s"
				+ " WHERE s.id = r.managedobjectrevisionid),"
				+ " (SELECT COUNT(*) FROM managedobjectrevisionosrel o WHERE o.managedobjectrevisionid = r.managedobjectrevisionid)"
				+ " FROM managedobjectrevision r WHERE r.managedobjectid BETWEEN 2000 AND 2999 ORDER BY r.managedobjectrevisionid"));
	}

	@Test
	public void revisionsNeedTheCallersTransaction() throws Exception {
		try {
			// No transaction has begun here, so the call must be refused before the empty App is
			// ever used.
			handler.createUpdateRevision(new App());
			fail("a revision is written outside a transaction");
		} catch (EJBTransactionRequiredException expected) {
		}
	}

	@Test
	public void anUpdatedDesktopProfileStampsItsEditorOnItsFile() throws Exception {
		TransactionManager transaction = SystemInstance.get().getComponent(TransactionManager.class);
		transaction.begin();
		EntityManager em = unit().createEntityManager();
		// Only a field of the managed entity changes and no handler is called, so the flush at
		// commit and the entity listeners alone must write the editor to mdmfile row 2016.
		em.find(ManagedObject.class, WINDESKTOP_PROFILE).setUpdatedBy("desktop editor");
		transaction.commit();
		em.close();
		assertEquals("desktop editor", TestDatabase.query("SELECT updatedby FROM mdmfile WHERE mdmfileid = ?",
				WINDESKTOP_PROFILE).get(0).get(0));
	}

	/** The container's persistence unit mdm, as its beans' persistence contexts use it. */
	private static EntityManagerFactory unit() throws Exception {
		// Lists OpenEJB's persistence-unit context rather than looking up a fixed name, because
		// the bound name only starts with "mdm " followed by more text. The first match is
		// returned, and IllegalStateException is thrown when none matches.
		Context units = (Context) SystemInstance.get().getComponent(ContainerSystem.class).getJNDIContext()
				.lookup("openejb/PersistenceUnit");
		NamingEnumeration<NameClassPair> names = units.list("");
		while (names.hasMore()) {
			String name = names.next().getName();
			if (name.startsWith("mdm ")) {
				return (EntityManagerFactory) units.lookup(name);
			}
		}
		throw new IllegalStateException("no unit mdm");
	}
}
