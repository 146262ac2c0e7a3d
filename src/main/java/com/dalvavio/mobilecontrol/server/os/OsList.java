/*
 * Read-only listings of Os rows outside any transaction: one overload returns a platform's entries
 * sorted by version text, the other all entries sorted by name.
 */
package com.dalvavio.mobilecontrol.server.os;

import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;

import java.io.Serializable;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class})
public class OsList implements Serializable {
	
	private static final long serialVersionUID = -1180686211459481452L;

	@PersistenceContext
	private EntityManager em;
	
	// Returns an empty list, not null, when the platform has no rows; the default entry is
	// included like any other.
	public List<Os> list(final OsPlatform platform) {
		final TypedQuery<Os> tq = em.createNamedQuery(Os.NQ_LIST_FOR_PLATFORM, Os.class);
		tq.setParameter("param1", platform);
		
		return tq.getResultList();
	}
	
	public List<Os> list() {
		final TypedQuery<Os> tq = em.createNamedQuery(Os.NQ_SELECT_ALL_OS, Os.class);
		
		return tq.getResultList();
	}
}
