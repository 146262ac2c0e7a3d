package com.dalvavio.mobilecontrol.server.managedobject;

import com.dalvavio.mobilecontrol.server.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException;

import java.util.List;

/**
 * List access that every profile list bean offers for its managed object type T.
 */
public interface ProfileListInterface<T extends ManagedObject> {

	/**
	 * @param customerId the identifier of the customer
	 * @return the objects of type T that are assigned to the customer
	 */
	List<T> list(Long customerId) throws PersistenceOperationException, ConcurrentModificationException;

	/**
	 * @param customerId the identifier of the customer
	 * @param propKey    the key of the property
	 * @param propValue  the value the property must have
	 * @return the customer's objects of type T whose property propKey has the value propValue
	 */
	List<ManagedObject> listByProperty(Long customerId, String propKey, String propValue)
			throws PersistenceOperationException, ConcurrentModificationException;

	/**
	 * @param customerId the identifier of the customer
	 * @param osId       the identifier of the OS
	 * @return the customer's objects of type T that are made for the OS
	 */
	List<ManagedObject> listByOsId(Long customerId, Long osId)
			throws PersistenceOperationException, ConcurrentModificationException;
}
