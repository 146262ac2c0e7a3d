/*
 * Stateful bean with an extended persistence context, so users returned by findById stay managed
 * across calls until destroy ends the bean.
 */
package com.dalvavio.mobilecontrol.server.core.user;

import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;

import java.io.Serializable;

import javax.ejb.Remove;
import javax.ejb.Stateful;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;

/**
 * gateway to look up users
 */
@Stateful
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class })
public class UserGateway implements Serializable {

    private static final long serialVersionUID = 1081074425225643415L;

    @PersistenceContext(type = PersistenceContextType.EXTENDED)
    private EntityManager em;

    public User findById(long userId) {
        // Returns null when no user has that id.
        return em.find(User.class, userId);
    }

    @Remove
    public void destroy() {
        // Detaches every loaded user before the container discards the bean.
        em.clear();
    }

}
