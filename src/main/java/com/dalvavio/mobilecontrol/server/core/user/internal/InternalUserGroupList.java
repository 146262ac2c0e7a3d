package com.dalvavio.mobilecontrol.server.core.user.internal;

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

/**
 * Loads the list of internalUserGroups.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class})
public class InternalUserGroupList implements Serializable {
    private static final long serialVersionUID = -5234884931511481053L;
    @PersistenceContext
    private EntityManager em;

    /**
     * @param customerId
     *            the Id of the customer.
     * @return a list of InternalUserGroup objects loaded from the database.
     */
    public List<InternalUserGroup> list(Long customerId) {
        TypedQuery<InternalUserGroup> tq = em.createNamedQuery(
                InternalUserGroup.NQ_SELECT_ALL, InternalUserGroup.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    /**
     * Loads the InternalUserGroups with the name and customer of the given group from the database.
     * 
     * @param sspGroup
     *            The InternalUserGroup whose name and customer are searched for
     * @return the InternalUserGroups with the specified name for this customer; empty if none exists
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<InternalUserGroup> loadInternalUserGroupByNameAndCustomer(
            InternalUserGroup sspGroup) {
        // sspGroup.getCustomer() must not be null, or this throws NullPointerException. The match
        // uses the customer id, not the name. The result is empty, never null, when nothing
        // matches.
        TypedQuery<InternalUserGroup> tq = em.createNamedQuery(
                InternalUserGroup.NQ_SELECT_BY_NAME, InternalUserGroup.class);
        tq.setParameter("param1", sspGroup.getName());
        tq.setParameter("param2", sspGroup.getCustomer().getCustomerId());
        // With NOT_SUPPORTED, the caller's transaction is suspended during this call. The query
        // therefore reads outside it and does not see rows the caller has written but not yet
        // flushed.
        return tq.getResultList();
    }
}
