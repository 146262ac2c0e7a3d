/*
 * Stateless EJB that reads and refreshes cached VPP users. By class default it runs without a
 * transaction, so find is a plain lookup by key. merge runs in its own new transaction and, for
 * each JSON user, deletes any row with the same key and then merges a fresh entity stamped with
 * the updater name and the current time.
 */
package com.dalvavio.mobilecontrol.server.applevpp.dbcache.vppuser;

import com.dalvavio.mobilecontrol.server.applevpp.json.entities.VppUserJson;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({ DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class })
public class VppUserGateway implements Serializable {
	// Written as both inserted-by and updated-by on every refreshed row.
	private static final String UPDATER_NAME = "appleVppWebService";

	private static final long serialVersionUID = 6694744893635371301L;

	@PersistenceContext
	private EntityManager em;

	public VppUser find(VppUserPK key) {
		return em.find(VppUser.class, key);
	}

	// A new transaction separate from any caller's, so the whole list commits or rolls back
	// together; an empty list changes nothing.
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void merge(List<VppUserJson> users, String sTokenHash) {
		for (VppUserJson user : users) {
			VppUser toBeMerged = VppUser.fromJson(user, sTokenHash);

			// The old row is removed instead of updated, so values that are absent from the new
			// JSON do not survive, and the insert date records the latest refresh.
			VppUser toBeRemoved = em.find(VppUser.class, toBeMerged.getId());
			if (toBeRemoved != null) {
				em.remove(toBeRemoved);
			}
			toBeMerged.setInsertedBy(UPDATER_NAME);
			toBeMerged.setUpdatedBy(UPDATER_NAME);
			toBeMerged.setInsertDate(new Date());
			em.merge(toBeMerged);
		}
	}
}
