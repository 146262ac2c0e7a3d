/*
 * Provides read-only lookups of a customer's task bundles. Each method runs one named query from
 * TaskBundle outside any transaction and returns the matches sorted by name. The overloads differ
 * only in their extra filters: platform, then platform plus the compliance flag.
 */
package com.dalvavio.mobilecontrol.server.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException;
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

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class})
public class TaskBundleList implements Serializable {

    private static final long serialVersionUID = -1224080444776251461L;

    // This is a transaction-scoped context used without a transaction, so the returned bundles are
    // detached once the call ends. Their tasks are still available because they are fetched
    // eagerly.
    @PersistenceContext
    private EntityManager em;

    /**
     * List all task bundles of a given customer.
     * @return List of task bundles
     * @throws PersistenceOperationException
     * @throws ConcurrentModificationException
     */
    public List<TaskBundle> list(Long customerId) throws PersistenceOperationException, ConcurrentModificationException {
        // Only bundles related to the customer through ManagedObjectCustomerRel are returned; a
        // customer with none gets an empty list.
        TypedQuery<TaskBundle> tq = em.createNamedQuery(TaskBundle.NQ_SELECT_ALL_FOR_CUSTOMER, TaskBundle.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    /**
     * List all task bundles of a given customer for a given platform.
     * @return List of task bundles
     * @throws PersistenceOperationException
     * @throws ConcurrentModificationException
     */
    public List<TaskBundle> list(Long customerId, OsPlatform platform) throws PersistenceOperationException, ConcurrentModificationException {
        // A bundle is listed if at least one of its OS entries has this platform, and appears only
        // once even if several do.
        TypedQuery<TaskBundle> tq = em.createNamedQuery(TaskBundle.NQ_SELECT_ALL_FOR_CUSTOMER_BY_PLATFORM, TaskBundle.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", platform);
        return tq.getResultList();
    }


    public List<TaskBundle> listForCompliance(Long customerId, OsPlatform platform, Boolean usableAsComplianceAction)
        throws PersistenceOperationException, ConcurrentModificationException {
        // The flag is compared for equality, so passing false returns only bundles not marked as
        // compliance actions.
        TypedQuery<TaskBundle> tq = em.createNamedQuery(TaskBundle.NQ_SELECT_ALL_FOR_CUSTOMER_BY_PLATFORM_FOR_COMPLIANCE, TaskBundle.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", platform);
        tq.setParameter("param3", usableAsComplianceAction);
        return tq.getResultList();
    }

}
