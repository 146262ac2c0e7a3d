/*
 * A stateless bean runs read-only named queries that return Android profiles, or generic managed
 * objects of the Android profile type, for one customer. Each method creates a typed query from
 * the injected entity manager, binds the caller's values to the query's named placeholders, and
 * returns the full result list. The customer and type filtering is written in the named queries;
 * this class only supplies the parameter values. Calls run with no transaction and pass through
 * the debug and exception interceptors. The only state between calls is the container-injected
 * entity manager.
 */
package com.dalvavio.mobilecontrol.server.managedobject.androidprofile;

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

/**
 * Gateway class to provide list access for <code>AndroidProfile</code>
 * instances.
 *
 */
@Stateless
@LocalBean
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({ DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class })
public class AndroidProfileList implements ProfileListInterface<AndroidProfile>,
Serializable {
	private static final long serialVersionUID = 4707544888781330987L;

	// The container injects this. Because the bean is NOT_SUPPORTED, no transaction is active
	// while these queries run.
	@PersistenceContext
	private EntityManager em;

	/* (non-Javadoc)
	 * @see com.dalvavio.mobilecontrol.server.managedobject.ProfileListInterface#list(java.lang.Long)
	 */
	@Override
	public List<AndroidProfile> list(Long customerId) 
			throws PersistenceOperationException, ConcurrentModificationException {
		final TypedQuery<AndroidProfile> tq = this.em.createNamedQuery(AndroidProfile.NQ_SELECT_ALL_FOR_CUSTOMER, AndroidProfile.class);

		// The placeholder name must match the one in the named query exactly, or setParameter
		// throws IllegalArgumentException at runtime.
		tq.setParameter("param1", customerId);

		return tq.getResultList();
	}

	/* (non-Javadoc)
	 * @see com.dalvavio.mobilecontrol.server.managedobject.ProfileListInterface#listByProperty(java.lang.Long, java.lang.String, java.lang.String)
	 */
	@Override
	public List<ManagedObject> listByProperty(Long customerId, String propKey, String propValue)
			throws PersistenceOperationException, ConcurrentModificationException {
		// The query name comes from ManagedObjectProperty, but the result type is ManagedObject,
		// so callers get base objects rather than AndroidProfile instances.
		final TypedQuery<ManagedObject> tq = this.em.createNamedQuery(ManagedObjectProperty.NQ_GET_BY_NAME_AND_VALUE, ManagedObject.class);

		tq.setParameter("param1", propKey);
		tq.setParameter("param2", propValue);
		// The type filter keeps objects of other types that share the same property key and value
		// out of the result.
		tq.setParameter("param3", ManagedObjectType.androidProfile);
		tq.setParameter("param4", customerId);

		return tq.getResultList();
	}

	
	/* (non-Javadoc)
	 * @see com.dalvavio.mobilecontrol.server.managedobject.ProfileListInterface#listByOsId(java.lang.Long, java.lang.Long)
	 */
	@Override
	public List<ManagedObject> listByOsId(Long customerId, Long osId)
			throws PersistenceOperationException, ConcurrentModificationException {
		// The four parameters are bound in this order: customer id, the Android profile type, then
		// the OS id.
		final TypedQuery<ManagedObject> tq = this.em.createNamedQuery(ManagedObject.NQ_LIST_OWNED_BY_TYPE_AND_OS, ManagedObject.class);

		tq.setParameter("param1", customerId);
		tq.setParameter("param2", ManagedObjectType.androidProfile);
		tq.setParameter("param3", osId);

		return tq.getResultList();
	}

}
