/*
 * Boots the JPA persistence unit against a freshly reset test database and writes a whole object
 * graph in one transaction. The graph holds one instance of every managed object subclass with its
 * matching revision, plus a customer, an OS, a device group, a device and a device property. A
 * second entity manager then reads everything back, so the values come from the database and not
 * from the first manager's cache. The checks cover the inheritance mapping by class and by type,
 * the links to the OS and to assigned customers, and the key-value properties. They also cover a
 * named property query, the composite device property key, and a select over every mapped entity.
 */
package com.dalvavio.mobilecontrol.server.jpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.metamodel.EntityType;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dalvavio.mobilecontrol.server.customer.Customer;
import com.dalvavio.mobilecontrol.server.device.Device;
import com.dalvavio.mobilecontrol.server.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.device.DevicePropertyPK;
import com.dalvavio.mobilecontrol.server.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.device.Device_;
import com.dalvavio.mobilecontrol.server.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.managedobject.androidprofile.AndroidProfileRevision;
import com.dalvavio.mobilecontrol.server.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.managedobject.iosprofile.IosProfileRevision;
import com.dalvavio.mobilecontrol.server.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.managedobject.manageddocument.ManagedDocumentRevision;
import com.dalvavio.mobilecontrol.server.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.managedobject.revision.RevisionAction;
import com.dalvavio.mobilecontrol.server.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.managedobject.taskbundle.TaskBundleRevision;
import com.dalvavio.mobilecontrol.server.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.managedobject.windesktopprofile.WindowsDesktopProfileRevision;
import com.dalvavio.mobilecontrol.server.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.managedobject.winphoneprofile.WindowsPhoneProfileRevision;
import com.dalvavio.mobilecontrol.server.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.os.Os;
import com.dalvavio.mobilecontrol.server.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.os.Os_;
import com.dalvavio.testsupport.TestDatabase;

/**
 * Boots the persistence unit smc5_jpa on the shipped MariaDB schema and round-trips the model.
 */
public class DataModelTest {

	/**
	 * Shared by every test of the class; it is created once in boot and closed once in close.
	 */
	private static EntityManagerFactory emf;

	@BeforeClass
	public static void boot() throws Exception {
		// Runs before the factory is created, so the unit meets the database in its reset state.
		TestDatabase.reset();
		Map<String, String> settings = new HashMap<>();
		// Properties passed to createEntityManagerFactory override those of the unit's own
		// configuration, which points it at the test database with the MySQL driver.
		settings.put("javax.persistence.jdbc.driver", "com.mysql.jdbc.Driver");
		settings.put("javax.persistence.jdbc.url", TestDatabase.URL);
		settings.put("javax.persistence.jdbc.user", TestDatabase.USER);
		settings.put("javax.persistence.jdbc.password", TestDatabase.PASSWORD);
		emf = Persistence.createEntityManagerFactory("smc5_jpa", settings);
	}

	@AfterClass
	public static void close() {
		// boot may have failed before the factory existed, and a NullPointerException here would
		// hide that first failure.
		if (emf != null) {
			emf.close();
		}
	}

	@Test
	public void everyObjectTypeRevisionCustomerAndDeviceRoundTrips() throws Exception {
		EntityManager em = emf.createEntityManager();
		// Every persist below shares this transaction, so nothing is committed unless all of them
		// succeed.
		em.getTransaction().begin();
		Os os = new Os();
		os.setName("Android 9");
		os.setVersion("9.0");
		os.setPlatform(OsPlatform.android);
		em.persist(os);

		Customer customer = new Customer();
		customer.setName("customer");
		customer.setExternalId("ext");
		customer.setDescription("");
		customer.setDisabled(false);
		// Checked after the reload through getPropertyValue, which shows that customer key-value
		// properties are stored.
		customer.setProperty("general.usermanagement.mode", "internal");
		em.persist(customer);

		App app = new App();
		app.setAppType(AppType.androidFile);
		AndroidProfile androidProfile = new AndroidProfile();
		androidProfile.setAndroidProfileIdentifier("profile.id");
		androidProfile.setAndroidProfileType(AndroidProfileType.standard);
		// Each profile and the document get their own MdmFile, which file persists in the same
		// transaction.
		androidProfile.setMdmFile(file(em));
		WindowsPhoneProfile phoneProfile = new WindowsPhoneProfile();
		phoneProfile.setMdmFile(file(em));
		WindowsDesktopProfile desktopProfile = new WindowsDesktopProfile();
		desktopProfile.setMdmFile(file(em));
		TaskBundle taskBundle = new TaskBundle();
		taskBundle.setUsableAsComplianceAction(true);
		// This type must equal the constant at index 4 of ManagedObjectType, which is what the
		// check after the reload expects for the task bundle.
		taskBundle.setManagedObjectType(ManagedObjectType.taskbundle);
		ManagedDocument document = new ManagedDocument();
		document.setMdmFile(file(em));
		document.setCategory("manuals");
		// In discriminator order 0-6, which is also the order of ManagedObjectType.
		List<ManagedObject> objects = new ArrayList<>();
		// The check after the reload compares entry i with ManagedObjectType.values()[i], so
		// moving an entry here breaks that check.
		Collections.addAll(objects, app, new IosProfile(), androidProfile, phoneProfile, taskBundle, document, desktopProfile);
		for (ManagedObject object : objects) {
			object.setCustomer(customer);
			object.setAssignedCustomers(Collections.singletonList(customer));
			// The simple class name serves as both the name and the value of the "key" property,
			// so the reload can compare the two. It is also how the named query finds the document
			// by the value "ManagedDocument".
			object.setName(object.getClass().getSimpleName());
			object.setDescription("");
			object.setVersion("1");
			object.setRevision(1L);
			object.setChecksum("checksum");
			object.addOs(os);
			object.setProperty("key", object.getClass().getSimpleName());
			em.persist(object);
		}
		List<ManagedObjectRevision> revisions = new ArrayList<>();
		// Revisions follow the same order as objects, so index i pairs each object with its own
		// revision; the IosProfile is taken from the list because it was created inline there.
		Collections.addAll(revisions, new AppRevision(app), new IosProfileRevision((IosProfile) objects.get(1)),
				new AndroidProfileRevision(androidProfile), new WindowsPhoneProfileRevision(phoneProfile),
				new TaskBundleRevision(taskBundle, "admin"), new ManagedDocumentRevision(document),
				new WindowsDesktopProfileRevision(desktopProfile));
		for (ManagedObjectRevision revision : revisions) {
			revision.setRevisionAction(RevisionAction.created);
			em.persist(revision);
		}

		DeviceGroup group = new DeviceGroup();
		group.setCustomer(customer);
		group.setName("group");
		em.persist(group);
		Device device = new Device();
		device.setOs(os);
		device.setDeviceGroup(group);
		device.setInsertedBy("admin");
		em.persist(device);
		DeviceProperty property = new DeviceProperty();
		property.setDevice(device);
		property.setPropertyKey("SerialNumber");
		property.setValue("S1");
		property.setType(DevicePropertyType.server);
		em.persist(property);
		em.getTransaction().commit();
		em.close();

		// A new entity manager starts with an empty persistence context, so find reads from the
		// database instead of returning the instances persisted above.
		em = emf.createEntityManager();
		for (int i = 0; i < objects.size(); i++) {
			ManagedObject loaded = em.find(ManagedObject.class, objects.get(i).getManagedObjectId());
			assertEquals(objects.get(i).getClass(), loaded.getClass());
			// For example, index 5 holds the ManagedDocument, so its stored type must be the sixth
			// constant of ManagedObjectType.
			assertEquals(ManagedObjectType.values()[i], loaded.getManagedObjectType());
			assertEquals(os.getOsId(), loaded.getOss().get(0).getOsId());
			assertEquals(customer.getCustomerId(), loaded.getAssignedCustomers().get(0).getCustomerId());
			assertEquals(loaded.getName(), loaded.getPropertyValue("key"));

			ManagedObjectRevision revision = em.find(ManagedObjectRevision.class, revisions.get(i).getManagedObjectRevisionId());
			assertEquals(revisions.get(i).getClass(), revision.getClass());
			assertEquals(loaded.getManagedObjectId(), revision.getManagedObjectId());
			assertEquals(RevisionAction.created, revision.getRevisionAction());
			assertEquals(os.getOsId(), revision.getOss().get(0).getOsId());
		}
		assertEquals("profile.id", ((AndroidProfile) em.find(ManagedObject.class, androidProfile.getManagedObjectId()))
				.getAndroidProfileIdentifier());
		// Index 5 is the ManagedDocumentRevision, and the category set on the document is expected
		// to appear on its revision.
		assertEquals("manuals", ((ManagedDocumentRevision) em.find(ManagedObjectRevision.class,
				revisions.get(5).getManagedObjectRevisionId())).getCategory());
		// The four parameters are the property key, its value, the object type and the customer
		// id. Only the document has the value "ManagedDocument", so exactly one result must come
		// back.
		List<ManagedObject> found = em.createNamedQuery(ManagedObjectProperty.NQ_GET_BY_NAME_AND_VALUE, ManagedObject.class)
				.setParameter("param1", "key").setParameter("param2", "ManagedDocument")
				.setParameter("param3", ManagedObjectType.managedDocument).setParameter("param4", customer.getCustomerId())
				.getResultList();
		assertEquals(1, found.size());
		assertEquals(document.getManagedObjectId(), found.get(0).getManagedObjectId());

		assertEquals("internal", em.find(Customer.class, customer.getCustomerId()).getPropertyValue("general.usermanagement.mode"));

		Device loadedDevice = em.find(Device.class, device.getDeviceId());
		assertEquals(os.getOsId(), loadedDevice.getOs().getOsId());
		assertEquals("group", loadedDevice.getDeviceGroup().getName());
		// DeviceProperty is keyed by the device id and the property key together, so find needs
		// both in the composite key.
		DevicePropertyPK key = new DevicePropertyPK();
		key.setDeviceId(device.getDeviceId());
		key.setPropertyKey("SerialNumber");
		DeviceProperty loadedProperty = em.find(DeviceProperty.class, key);
		assertEquals("S1", loadedProperty.getValue());
		// No insertedBy was set on the property itself; the expected value is the one given to the
		// device.
		assertEquals("admin", loadedProperty.getInsertedBy());

		// The migrator's criteria queries read these static metamodel fields.
		assertNotNull(Device_.os);
		assertNotNull(Os_.platform);
		// Every mapped column of every entity exists in the schema.
		for (EntityType<?> entity : em.getMetamodel().getEntities()) {
			// An empty table still runs the select, so the check needs no rows, and a column
			// missing from the schema makes the query throw instead of returning a list.
			assertNotNull(em.createQuery("select e from " + entity.getName() + " e").getResultList());
		}
		em.close();
	}

	/**
	 * Persists a new file of size 10 within the caller's open transaction and returns it. Each
	 * profile or document that calls it references a file of its own.
	 */
	private static MdmFile file(EntityManager em) {
		MdmFile file = new MdmFile();
		file.setSize(10L);
		em.persist(file);
		return file;
	}
}
