/*
 * Loads a single MdmRole by id through an extended persistence context owned by a stateful bean,
 * so loaded roles stay managed across calls until destroy clears the context and the container
 * removes the bean. No transaction is used, and find returns null for an unknown id.
 */
package com.dalvavio.mobilecontrol.server.mdmuser.role;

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

@Stateful
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class MdmRoleGateway implements Serializable {

    private static final long serialVersionUID = -5486461071197809974L;

    @PersistenceContext(type = PersistenceContextType.EXTENDED)
    private EntityManager em;

    public MdmRole find(final Long roleId) {
        return em.find(MdmRole.class, roleId);
    }

    @Remove
    public void destroy() {
        em.clear();
    }
}
