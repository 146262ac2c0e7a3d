package com.dalvavio.mobilecontrol.server.appreputation;

import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.os.OsPlatform;

import java.io.Serializable;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

/**
 * Runs without a transaction. With a transaction-scoped persistence context, returned entities are
 * detached, so lazy fields not yet loaded may fail on later access.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class,
    GatewayExceptionInterceptor.class})
public class AppReputationList implements Serializable {
	private static final long serialVersionUID = -4583900183022054838L;

	@PersistenceContext
	private EntityManager em;

	/**
	 * Get list of all app reputations of a customer for selected platform
	 *
	 * @param customerId the id of the customer
	 * @param osPlatform platform
	 * @return A list with AppReputation objects. If there is none, the list will be empty.
	 */
	public List<AppReputation> list(Long customerId, OsPlatform osPlatform) {
		// Matches reputations assigned to the customer through the relation table, not the owning
		// customer. The result is ordered by name and is empty rather than null when nothing
		// matches.
		TypedQuery<AppReputation> tq = em.createNamedQuery(AppReputation.NQ_FIND_ALL_FOR_CUSTOMER_AND_PLATFORM, AppReputation.class);
		tq.setParameter("param1", customerId);
		tq.setParameter("param2", osPlatform);
		return tq.getResultList();
	}
}
