/*
 * Stateful gateway storing managed documents with an extended persistence context, so loaded
 * entities stay managed across calls until destroy clears them. The save step asks
 * ManagedDocumentList for documents of the same name and customer, refuses duplicates, then either
 * updates the revision count or persists a new document. After each branch it hands the object to
 * ManagedObjectHandlerBean to record a revision. Duplicating documents is not supported.
 */
package com.dalvavio.mobilecontrol.server.managedobject.manageddocument;

import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.managedobject.AbstractManagedObjectGateway;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObjectHandlerBean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.ejb.Remove;
import javax.ejb.Stateful;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

@Stateful
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class})
public class ManagedDocumentGateway extends AbstractManagedObjectGateway<ManagedDocument> implements Serializable {

	private static final long serialVersionUID = -3412164333639086573L;
	
    @Inject
    private Logger logger;

	@Inject
	private ManagedDocumentList managedDocumentList;

	// The entity manager and the handler bean are injected through setters into fields inherited
	// from the base gateway.
	@PersistenceContext(type = PersistenceContextType.EXTENDED)
	public void setEm(EntityManager em) {
		this.em = em;
	}

	@Inject
	public void setManagedObjectHandlerBean(ManagedObjectHandlerBean managedObjectHandlerBean) {
		this.managedObjectHandlerBean = managedObjectHandlerBean;
	}

	@Override
	public ManagedDocument duplicate(ManagedDocument object, Long customerId, String modifier) throws Exception {		
		// Always throws, whatever the arguments.
		throw new IllegalAccessError("duplicate is not implemented for managed documents");
	}
	
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void save(ManagedDocument object, String modifier) {
		final List<ManagedDocument> checkResult = managedDocumentList.loadManagedDocumentsByName(object);

		if (object.getManagedObjectId() != null) {		
			for (ManagedDocument documentToCompare : checkResult) {
				// Example: saving document 5 named "Manual" while documents 5 and 7 share that
				// name throws on 7; only entries with the object's own id pass.
				if (!documentToCompare.getManagedObjectId().equals(object.getManagedObjectId())) {
					throw new NonUniqueResultException("a document with name \"" + object.getName() + "\" already exists");
				}
			}			
			logger.info("update " + object);
			object.setUpdateDate(new Date());
			object.setUpdatedBy(modifier);
			// Each update raises the revision by one, for example 3 to 4, before the update
			// revision is recorded.
			object.setRevision(object.getRevision() + 1L);
			managedObjectHandlerBean.createUpdateRevision(object);
		} else if (checkResult != null && !checkResult.isEmpty()) {
			throw new NonUniqueResultException("a document with name \"" + object.getName() + "\" already exists for this customer");
		} else {
			logger.info("save new " + object);
			object.setInsertedBy(modifier);
			// New documents start at revision 0 and get a persist revision once em.persist has
			// made them managed.
			object.setRevision(0L);
			em.persist(object);
			managedObjectHandlerBean.createPersistRevision(object);
		}
	}

	@Override
	public ManagedDocument find(Long managedObjectId, Long customerId) {
		// getSingleResult throws NoResultException when no document matches both id and customer.
		TypedQuery<ManagedDocument> tq = em.createNamedQuery("ManagedDocument.get", ManagedDocument.class);
		tq.setParameter("param1", managedObjectId);
		tq.setParameter("param2", customerId);
		return tq.getSingleResult();
	}

	@Override
	@Remove
	public void destroy() {
		em.clear();
	}

}
