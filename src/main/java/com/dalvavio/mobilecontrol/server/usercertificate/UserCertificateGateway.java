/*
 * Stateful bean that writes certificates through an extended persistence context, so entities it
 * persists or finds stay managed across calls until clean or destroy clears them. Writes run in a
 * new transaction of their own, while find runs without one. save treats an entity as new when its
 * insert date is null and checks UserCertificateList for a duplicate before persisting.
 */
package com.dalvavio.mobilecontrol.server.usercertificate;

import com.dalvavio.mobilecontrol.server.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;

import java.io.Serializable;

import javax.ejb.Remove;
import javax.ejb.Stateful;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.TypedQuery;

@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Stateful
@Interceptors({ DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class })
public class UserCertificateGateway implements Serializable
{
	private static final long serialVersionUID = 6003877707619834110L;

	@Inject
	private UserCertificateList userCertificateList;

	@PersistenceContext(type = PersistenceContextType.EXTENDED)
	private EntityManager em;


	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void save(UserCertificate userCertificate, String modifier)
	{
		if (userCertificate.getInsertDate() == null)
		{
			// Needs a non-null customer, since the count reads its customer id.
			final Integer result = userCertificateList.checkForExistingCertificateForUserInCustomer(userCertificate);
			if (result > 0)
			{
				// For user "a", system "s" and customer 3 the message reads: a user certificate
				// for user "a" and system id "s" and customer id 3 already exists.
				throw new NonUniqueException(new StringBuilder().append("a user certificate for user \"").append(userCertificate.getUserName()).append("\" and system id \"")
						.append(userCertificate.getSystemId()).append("\" and customer id ")
						.append(userCertificate.getCustomer().getCustomerId()).append(" already exists").toString());
			}
			userCertificate.setCustomer(userCertificate.getCustomer());
			userCertificate.setInsertedBy(modifier);
			em.persist(userCertificate);
		}
		else
		{
			// Only the modifier is set here; it is written at commit only if this context manages
			// the entity.
			userCertificate.setUpdatedBy(modifier);
		}
	}

	public UserCertificate find(String userGuid, String systemId, Long customerId)
	{
		final TypedQuery<UserCertificate> tq = em.createNamedQuery(UserCertificate.NQ_SELECT_BY_USERNAME_AND_SYSTEMID, UserCertificate.class);
		tq.setParameter("param1", userGuid);
		tq.setParameter("param2", systemId);
		tq.setParameter("param3", customerId);
		// getSingleResult throws NoResultException when nothing matches, so callers must handle a
		// missing certificate.
		return tq.getSingleResult();
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void delete(UserCertificate userCertificate, String modifier)
	{
		// Refresh requires an entity managed by this context, for example one returned by find,
		// and reloads its state, dropping unsaved changes.
		em.refresh(userCertificate);
		userCertificate.setUpdatedBy(modifier);
		em.remove(userCertificate);
	}

	public void clean()
	{
		// Detaches every entity held by the extended context.
		em.clear();
	}

	@Remove
	public void destroy()
	{
		em.clear();
	}

}
