/*
 * Stateless bean that lists Windows desktop profiles for one customer: all of them, those with a
 * given property key and value, or those tied to an operating system id. Each method fills the
 * positional parameters of a named query and returns the result list. An empty list means nothing
 * matched.
 */
package com.dalvavio.mobilecontrol.server.managedobject.windesktopprofile;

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
 * Methods run with no transaction, so any caller transaction is suspended and the returned
 * entities come back detached; edits to them are not saved unless they are merged.
 */
@Stateless
@LocalBean
@Interceptors({
        // These interceptors run around each business method in the order listed.
        DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class
})
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class WindowsDesktopProfileList implements ProfileListInterface<WindowsDesktopProfile>, Serializable {

    private static final long   serialVersionUID = 2466581029070331712L;

    @PersistenceContext
    private EntityManager       em;

    public WindowsDesktopProfileList() {

    }

    @Override
    public List<WindowsDesktopProfile> list( Long customerId ) throws PersistenceOperationException,
                                                              ConcurrentModificationException {
        TypedQuery<WindowsDesktopProfile> tq = this.em.
                createNamedQuery( WindowsDesktopProfile.NQ_SELECT_ALL_FOR_CUSTOMER,
                                  WindowsDesktopProfile.class );
        // param1 matches the customer through ManagedObjectCustomerRel, so profiles shared with
        // the customer are listed too, sorted by name.
        tq.setParameter( "param1", customerId );
        return tq.getResultList();
    }

    @Override
    public List<ManagedObject> listByProperty( Long customerId, String propKey, String propValue ) throws PersistenceOperationException,
                                                                                                   ConcurrentModificationException {
        // The result type is ManagedObject because the query is shared across object types; param3
        // narrows it to desktop profiles.
        TypedQuery<ManagedObject> tq = this.em.createNamedQuery( ManagedObjectProperty.NQ_GET_BY_NAME_AND_VALUE, ManagedObject.class );
        tq.setParameter( "param1", propKey );
        tq.setParameter( "param2", propValue );
        tq.setParameter( "param3", ManagedObjectType.windesktopProfile );
        tq.setParameter( "param4", customerId );
        return tq.getResultList();
    }

    @Override
    public List<ManagedObject> listByOsId( Long customerId, Long osId ) throws PersistenceOperationException,
                                                                        ConcurrentModificationException {
        // This shared query takes the customer first and the type second, the reverse of
        // listByProperty, so the parameter order here must follow the query and not the other
        // method.
        TypedQuery<ManagedObject> tq = this.em.createNamedQuery( ManagedObject.NQ_LIST_OWNED_BY_TYPE_AND_OS, ManagedObject.class );
        tq.setParameter( "param1", customerId );
        tq.setParameter( "param2", ManagedObjectType.windesktopProfile );
        tq.setParameter( "param3", osId );
        return tq.getResultList();
    }
}
