/*
 * Stateless bean that lists Windows Phone profiles for a customer: all of them, by operating
 * system id, or by a property key and value. Each method binds named parameters on a named query
 * and returns its result list, which is empty when nothing matches.
 */
package com.dalvavio.mobilecontrol.server.managedobject.winphoneprofile;

import com.dalvavio.mobilecontrol.server.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.managedobject.ProfileListInterface;

import java.io.Serializable;
import java.util.List;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

/**
 * With NOT_SUPPORTED, a caller's transaction is suspended and the returned entities are detached,
 * so changes made to them need a merge elsewhere to be saved.
 */
@Stateless
@LocalBean
@Interceptors({
        // Both interceptors wrap every call, in the order listed.
        DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class
})
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class WindowsPhoneProfileList implements ProfileListInterface<WindowsPhoneProfile>, Serializable {

    private static final long   serialVersionUID = -919927123735610956L;

    @PersistenceContext
    private EntityManager       em;

    public WindowsPhoneProfileList() {

    }

    /**
     * Lists all profiles of one customer.
     *
     * @param customerId
     * @return
     * @throws PersistenceOperationException
     */
    @Override
    public List<WindowsPhoneProfile> list( Long customerId ) throws PersistenceOperationException,
                                                             ConcurrentModificationException {
        TypedQuery<WindowsPhoneProfile> tq = this.em.createNamedQuery( WindowsPhoneProfile.NQ_SELECT_ALL_FOR_CUSTOMER, WindowsPhoneProfile.class );
        // The customer is matched through ManagedObjectCustomerRel, not the owner field, so shared
        // profiles are included, sorted by name.
        tq.setParameter( "param1", customerId );
        return tq.getResultList();
    }

    /**
     * List profiles by osId
     *
     * @param customerId
     * @param osId
     * @return list of profiles
     * @throws PersistenceOperationException
     *             if an error occurs while accessing the database
     * @throws ConcurrentModificationException
     */
    @Override
    public List<ManagedObject> listByOsId( Long customerId, Long osId ) throws PersistenceOperationException,
                                                                        ConcurrentModificationException {
        // The result type is ManagedObject because the query serves all types. param2 limits it to
        // phone profiles and param3 to the OS id.
        TypedQuery<ManagedObject> tq = this.em.createNamedQuery( ManagedObject.NQ_LIST_OWNED_BY_TYPE_AND_OS, ManagedObject.class );
        tq.setParameter( "param1", customerId );
        tq.setParameter( "param2", ManagedObjectType.winphoneProfile );
        tq.setParameter( "param3", osId );
        return tq.getResultList();
    }

    /**
     * List profiles by a property and its value.
     *
     * @param customerId
     * @param propKey
     * @param propValue
     * @return
     * @throws PersistenceOperationException
     *             if something went wrong with JPA
     * @throws ConcurrentModificationException
     */
    @Override
    public List<ManagedObject> listByProperty( Long customerId, String propKey, String propValue ) throws PersistenceOperationException,
                                                                                                   ConcurrentModificationException {
        // Key and value come first here and the customer last, the reverse of listByOsId. The
        // parameter names must match those in the shared query.
        TypedQuery<ManagedObject> tq = this.em.createNamedQuery( ManagedObjectProperty.NQ_GET_BY_NAME_AND_VALUE, ManagedObject.class );
        tq.setParameter( "param1", propKey );
        tq.setParameter( "param2", propValue );
        tq.setParameter( "param3", ManagedObjectType.winphoneProfile );
        tq.setParameter( "param4", customerId );
        return tq.getResultList();
    }

}
