/*
 * Stateless local bean with the read queries for managed documents: listing by customer, by
 * property, by operating system, listing categories, and looking up documents by name. The gateway
 * calls the name lookup before each save to enforce unique names per customer. Every method
 * creates a named query, binds its parameters and returns the whole result list. All calls pass
 * through the debug and gateway-exception interceptors and run with no container transaction, as
 * NOT_SUPPORTED sets.
 */
package com.dalvavio.mobilecontrol.server.managedobject.manageddocument;

import com.dalvavio.mobilecontrol.server.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.managedobject.ProfileListInterface;

import java.io.Serializable;
import java.util.List;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

@Stateless
@LocalBean
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class})
public class ManagedDocumentList implements ProfileListInterface<ManagedDocument>, Serializable {

	private static final long serialVersionUID = 2009606796277975431L;

	@PersistenceContext
	private EntityManager em;

	@Override
	public List<ManagedDocument> list(Long customerId) throws PersistenceOperationException, ConcurrentModificationException {
		// Returns all managed documents of the customer bound as param1.
		TypedQuery<ManagedDocument> tq = em.createNamedQuery(ManagedDocument.NQ_SELECT_ALL_FOR_CUSTOMER, ManagedDocument.class);
		tq.setParameter("param1", customerId);
		return tq.getResultList();
	}

	@Override
	public List<ManagedObject> listByProperty(Long customerId, String propKey, String propValue) throws PersistenceOperationException, ConcurrentModificationException {		
		// Matches on property key and value in param1 and param2, restricted to managed documents
		// in param3 and to the customer in param4.
		final TypedQuery<ManagedObject> tq = em.createNamedQuery(ManagedObjectProperty.NQ_GET_BY_NAME_AND_VALUE, ManagedObject.class);
		tq.setParameter("param1", propKey);
		tq.setParameter("param2", propValue);
		tq.setParameter("param3", ManagedObjectType.managedDocument);
		tq.setParameter("param4", customerId);
		return tq.getResultList();
	}

	@Override
	public List<ManagedObject> listByOsId(Long customerId, Long osId) throws PersistenceOperationException, ConcurrentModificationException {
		// Same query as for other object types, with the managed document type bound as param2
		// between customer and OS id.
		final TypedQuery<ManagedObject> tq = em.createNamedQuery(ManagedObject.NQ_LIST_OWNED_BY_TYPE_AND_OS, ManagedObject.class);
		tq.setParameter("param1", customerId);
		tq.setParameter("param2", ManagedObjectType.managedDocument);
		tq.setParameter("param3", osId);
		return tq.getResultList();
	}
	
	/**
	 * List the managed document categories of the given customer.
	 * @param customerID Id of the customer to get the categories for.
	 * @return The list of categories
	 */
	public List<String> listCategoriesByCustomer(Long customerID)
			throws PersistenceOperationException, ConcurrentModificationException {
		// The query returns single strings, so the result holds category values rather than
		// documents.
		final TypedQuery<String> tq = em.createNamedQuery(ManagedDocument.NQ_SELECT_ALL_CATEGORY_FOR_CUSTOMER, String.class);
		tq.setParameter("param1", customerID);
		return tq.getResultList();
	}

	/**
	 * Load directly all managed documents by name (and customer id) from database.
	 * 
	 * @param documentToCheck
	 *            required
	 *            The managed document to check
	 * @return
	 *            a list with all matching managed documents 
	 */
	public List<ManagedDocument> loadManagedDocumentsByName(ManagedDocument documentToCheck) {
		// The document's customer must be set, since its id is read directly; the name and that id
		// are bound as param1 and param2. A stored document finds itself in the result, which the
		// gateway allows for by comparing ids.
		final TypedQuery<ManagedDocument> tq = em.createNamedQuery(ManagedDocument.NQ_GET_BY_NAME, ManagedDocument.class);
		tq.setParameter("param1", documentToCheck.getName());
		tq.setParameter("param2", documentToCheck.getCustomer().getCustomerId());		
		return tq.getResultList();
	}	
	
}
