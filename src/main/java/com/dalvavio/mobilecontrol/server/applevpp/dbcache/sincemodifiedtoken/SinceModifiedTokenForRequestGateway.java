/*
 * Reads and replaces cached token rows for SinceModifiedTokenForRequest through a
 * container-injected EntityManager. find runs without a transaction under the class-wide
 * NOT_SUPPORTED setting. merge opens its own new transaction, so its removal and re-insert commit
 * together and independently of any transaction the caller holds. Every business call passes
 * through the two listed interceptors.
 */
package com.dalvavio.mobilecontrol.server.applevpp.dbcache.sincemodifiedtoken;

import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;

import java.io.Serializable;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * The container creates instances and injects the EntityManager. An instance built with new would
 * have em left null.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors( { DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class })
public class SinceModifiedTokenForRequestGateway implements Serializable {

	// ====================================================================================================================================================
	//
	// Constants
	//
	// ====================================================================================================================================================
	/**
	 * Updater name
	 */
	private static final String UPDATER_NAME = "appleVppWebService";

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 6694744893635371301L;

	// ====================================================================================================================================================
	//
	// Members
	//
	// ====================================================================================================================================================
	/**
	 * Entity manager
	 */
	@PersistenceContext
	private EntityManager em;

	// ====================================================================================================================================================
	//
	// Methods
	//
	// ====================================================================================================================================================
	/**
	 * Get the {@link SinceModifiedTokenForRequest} by its {@link SinceModifiedTokenForRequestPK}
	 * 
	 * @param pk
	 * 		A {@link SinceModifiedTokenForRequestPK}
	 * 
	 * @return The {@link SinceModifiedTokenForRequest}
	 */
	public SinceModifiedTokenForRequest find(SinceModifiedTokenForRequestPK pk) {
		// Returns null when no row has this key, so callers must handle a missing token. With no
		// transaction active, the returned entity is detached once the call ends, and changes made
		// to it are not saved.
		return this.em.find(SinceModifiedTokenForRequest.class, pk);
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Merge the given {@link SinceModifiedTokenForRequest}; if it does already exist, it will be replaced
	 * 
	 * @param token
	 * 		A {@link SinceModifiedTokenForRequest}
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void merge(SinceModifiedTokenForRequest token) {
		// token.getId() must be non-null, since EntityManager.find rejects a null key. The lookup
		// runs inside the new transaction, so the removal below and the merge commit as one unit.
		SinceModifiedTokenForRequest toBeRemoved = this.em.find(SinceModifiedTokenForRequest.class, token.getId());

		// Removing the existing row first and then merging means the stored row takes all its
		// values from the given entity, instead of the old instance being updated field by field.
		if (toBeRemoved != null) {
			this.em.remove(toBeRemoved);
		}

		// Audit values are overwritten on every call: insertedBy and updatedBy both become
		// appleVppWebService, and the insert date is the time of this merge, even when an older
		// row was replaced.
		token.setInsertedBy(UPDATER_NAME);
		token.setUpdatedBy(UPDATER_NAME);
		token.setInsertDate(new Date());
		// merge copies the passed entity into the persistence context; the argument itself does
		// not become the managed instance. The row is written when the new transaction commits on
		// return.
		this.em.merge(token);
	}
}
