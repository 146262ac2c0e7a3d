/*
 * Stateless read side for certificates whose queries run outside any transaction, so the returned
 * entities are detached. The list methods return a customer's certificates sorted by user name,
 * either all of them or those for one system id. The gateway calls the count before inserting to
 * detect a duplicate.
 */
package com.dalvavio.mobilecontrol.server.usercertificate;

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
@Interceptors({ DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class })
public class UserCertificateList implements Serializable
{

	private static final long serialVersionUID = -8776455268449898889L;

	@PersistenceContext
	private EntityManager em;

	public List<UserCertificate> list(Long customerId)
	{
		final TypedQuery<UserCertificate> tq = em.createNamedQuery(UserCertificate.NQ_SELECT_ALL, UserCertificate.class);
		tq.setParameter("param1", customerId);
		// Returns an empty list, never null, when nothing matches.
		return tq.getResultList();
	}

	public List<UserCertificate> list(String sytemId, Long customerId)
	{
		final TypedQuery<UserCertificate> tq = em.createNamedQuery(UserCertificate.NQ_SELECT_ALL_WITH_SYSTEMID, UserCertificate.class);
		tq.setParameter("param1", sytemId);
		tq.setParameter("param2", customerId);
		return tq.getResultList();
	}

	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public Integer checkForExistingCertificateForUserInCustomer(UserCertificate userCertificate)
	{
		// JPQL COUNT yields a Long, so it is read as Number and narrowed with intValue.
		final TypedQuery<Number> tq = em.createNamedQuery(UserCertificate.NQ_COUNT_BY_USERNAME_AND_SYSTEMID, Number.class);
		tq.setParameter("param1", userCertificate.getUserName());
		tq.setParameter("param2", userCertificate.getSystemId());
		// A certificate without a customer throws NullPointerException here.
		tq.setParameter("param3", userCertificate.getCustomer().getCustomerId());
		return tq.getSingleResult().intValue();
	}


}
