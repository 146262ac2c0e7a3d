package com.dalvavio.mobilecontrol.server.mdmuser.role;

import com.dalvavio.mobilecontrol.server.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException;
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
public class MdmRoleList implements Serializable {
    private static final long serialVersionUID = -8614804734058671207L;

    // Transaction-scoped context on a stateless bean with NOT_SUPPORTED, so the returned roles are
    // not managed by any persistence context.
    @PersistenceContext
    private EntityManager em;

    /**
     * Returns a list of {@link MdmRole}s for the given customerId.
     *
     * @param customerId to find roles for
     * @return always a list of {@link MdmRole} (never null)
     * @throws PersistenceOperationException       on any database error
     * @throws ConcurrentModificationException on any transaction error
     */
    public List<MdmRole> list(final Long customerId) throws 
    PersistenceOperationException, 
    ConcurrentModificationException {
        // The query name "selectRoles" and parameter "param1" must match the named query of that
        // name declared for MdmRole. getResultList returns an empty list, not null, when nothing
        // matches.
        TypedQuery<MdmRole> tq = em.createNamedQuery("selectRoles", MdmRole.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }
}
