package com.dalvavio.mobilecontrol.server.core.user.external;

import com.dalvavio.mobilecontrol.server.customer.Customer;
import com.dalvavio.mobilecontrol.server.device.NACState;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

/**
 * Loads lists of ExternalUser objects from the database.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class})
public class ExternalUserList implements Serializable {
    private static final long serialVersionUID = 3477492155053988922L;
    @PersistenceContext
    private EntityManager em;

    /**
     * @param customerId
     *            the Id of the customer.
     * @return a list of ExternalUser objects loaded from the database.
     */
    public List<ExternalUser> list(Long customerId) {
        TypedQuery<ExternalUser> tq = em.createNamedQuery("ExternalUser.selectAll", ExternalUser.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }
    
    /**
     * Return a list of external users with NAC state denied_by_admin or denied_by_compliance.
     * 
     * @param customerId
     *            the Id of the customer; the MTA customer id lists the users of all customers.
     * @return a list of ExternalUser objects loaded from the database.
     */
    public List<ExternalUser> listDeniedNacUsers(Long customerId) {
        List<ExternalUser> result = null;
        
        // The MTA customer id drops the customer filter and returns denied users of all customers.
        // Any other id, including a customer with no users, gets only its own users, possibly an
        // empty list.
        if (Customer.MTA_CUSTOMER_ID.equals(customerId)) {
            TypedQuery<ExternalUser> tq = em.createNamedQuery("ExternalUser.selectAllByNacstate", ExternalUser.class);             
            // Both denied states are passed as a single collection parameter, so the named query
            // must accept a list, e.g. with IN.
            tq.setParameter("param1", Arrays.asList(NACState.DENIED_BY_ADMIN, NACState.DENIED_BY_COMPLIANCE));                
            result = tq.getResultList();            
        } else {
            TypedQuery<ExternalUser> tq = em.createNamedQuery("ExternalUser.selectAllByNacstateAndCustomer", ExternalUser.class);
            tq.setParameter("param1", Arrays.asList(NACState.DENIED_BY_ADMIN, NACState.DENIED_BY_COMPLIANCE));
            tq.setParameter("param2", customerId);
            result = tq.getResultList();     
        }
        // Both branches assign result, so the return value is never null.
        return result;
    }
}
