/*
 * Stateless local bean that runs read-only named queries for iOS profiles of one customer. Each
 * method builds a typed query, binds its named parameters and returns the full result list. Every
 * call goes through the debug and gateway-exception interceptors. NOT_SUPPORTED makes the methods
 * run outside a container transaction.
 */
package com.dalvavio.mobilecontrol.server.managedobject.iosprofile;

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
public class IosProfileList implements ProfileListInterface<IosProfile>, Serializable {

	private static final long serialVersionUID = 9114562421050442595L;

	@PersistenceContext
	private EntityManager em;

	@Override
	public List<IosProfile> list(Long customerId) throws PersistenceOperationException, ConcurrentModificationException {
		// Returns all iOS profiles belonging to the customer bound as param1.
		TypedQuery<IosProfile>tq = em.createNamedQuery(IosProfile.NQ_SELECT_ALL_FOR_CUSTOMER, IosProfile.class);
		tq.setParameter("param1", customerId);
		return tq.getResultList();
	}

	@Override
	public List<ManagedObject> listByProperty(Long customerId, String propKey, String propValue) throws PersistenceOperationException, ConcurrentModificationException {		
		// Finds managed objects having a property with this key and value; param3 narrows the
		// match to iOS profiles and param4 to the customer, an order unlike listByOsId, where the
		// customer is param1.
		final TypedQuery<ManagedObject> tq = em.createNamedQuery(ManagedObjectProperty.NQ_GET_BY_NAME_AND_VALUE, ManagedObject.class);
		tq.setParameter("param1", propKey);
		tq.setParameter("param2", propValue);
		tq.setParameter("param3", ManagedObjectType.iosProfile);
		tq.setParameter("param4", customerId);
		return tq.getResultList();
	}

	@Override
	public List<ManagedObject> listByOsId(Long customerId, Long osId) throws PersistenceOperationException, ConcurrentModificationException {
		// Lists the customer's iOS profiles tied to the given operating system id, with customer,
		// type and OS bound as param1 to param3.
		final TypedQuery<ManagedObject> tq = em.createNamedQuery(ManagedObject.NQ_LIST_OWNED_BY_TYPE_AND_OS, ManagedObject.class);
		tq.setParameter("param1", customerId);
		tq.setParameter("param2", ManagedObjectType.iosProfile);
		tq.setParameter("param3", osId);
		return tq.getResultList();
	}


}
