/*
 * Reads the default Os for a platform, meaning the row whose version is the default marker,
 * outside any transaction. getSingleResult needs exactly one such row: none raises
 * NoResultException and several raise NonUniqueResultException, which then pass through this
 * bean's interceptors.
 */
package com.dalvavio.mobilecontrol.server.os;

import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;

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
public class OsGateway {
	@PersistenceContext
	private EntityManager em;
	
	public Os getDefault(final OsPlatform platform) {
		final TypedQuery<Os> tq = em.createNamedQuery(Os.NQ_SELECT_DEFAULT_OS, Os.class);
		tq.setParameter("param1", platform);
		
		return tq.getSingleResult();
	}
	
}
