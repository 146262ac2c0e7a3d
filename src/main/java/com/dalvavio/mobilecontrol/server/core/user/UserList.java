/*
 * Stateless queries over users: a per-customer count, a count of users carrying the SGN sync flag
 * property, and a bulk delete of those properties. The counts run without a transaction; only the
 * delete needs one.
 */
package com.dalvavio.mobilecontrol.server.core.user;

import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;

import java.io.Serializable;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

/**
 * gateway for user list functionality
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class })
public class UserList implements Serializable {

    private static final long serialVersionUID = 6566313771354072390L;

    @PersistenceContext private EntityManager em;

    public int countUsers(long customerId) {
        // Typed as Number so that any numeric type the provider returns for the count is accepted;
        // it is then narrowed to int.
        TypedQuery<Number> tq = em.createNamedQuery(User.NQ_COUNT, Number.class);
        tq.setParameter("param1", customerId);
        return tq.getSingleResult().intValue();
    }

    public Long countUsersWithSgnSyncFlagProperty(){
        TypedQuery<Long> tq = em.createNamedQuery(User.NQ_COUNT_USER_WITH_SGN_SYNC_FLAG, Long.class);
        return tq.getSingleResult();
    }

    // Overrides the class-level NOT_SUPPORTED because JPA bulk updates throw
    // TransactionRequiredException outside a transaction.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteSgnSyncFlagProperties(){
        // The bulk delete bypasses the persistence context, so user entities that are already
        // loaded do not see the change.
        em.createNamedQuery(User.NQ_DELETE_SGN_SYNC_FLAG).executeUpdate();
    }
}
