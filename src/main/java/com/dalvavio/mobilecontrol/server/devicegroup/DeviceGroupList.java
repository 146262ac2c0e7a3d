package com.dalvavio.mobilecontrol.server.devicegroup;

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
 * Transaction-scoped context used without a transaction, so the entities returned are detached
 * once each call ends.
 */
@Stateless
@TransactionAttribute( TransactionAttributeType.NOT_SUPPORTED )
@Interceptors( {
        DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class
} )
public class DeviceGroupList implements Serializable {

    private static final long serialVersionUID = 258948376317128572L;

    private static final String PARAM_ONE = "param1";

    @PersistenceContext
    private EntityManager em;

    public DeviceGroupList() { }

    /**
     * Load a list of all devicegroups for a given customer
     *
     * @param customerId the customer that owns the device groups
     * @return a list of device groups
     */
    public List<DeviceGroup> list( Long customerId ) {
        TypedQuery<DeviceGroup> tq = em.createNamedQuery( DeviceGroup.NQ_SELECT_ALL, DeviceGroup.class );
        tq.setParameter( PARAM_ONE, customerId );

        return tq.getResultList();
    }

    /**
     * number of device groups for a given customer
     *
     * @param customerId the customer that owns the device groups
     * @return the number of devicegroups for the customer
     */
    public int countDeviceGroups( long customerId ) {
        // The count comes back as a Number whose concrete type depends on the provider. intValue
        // narrows it to int.
        TypedQuery<Number> tq = em.createNamedQuery( DeviceGroup.NQ_COUNT, Number.class );
        tq.setParameter( PARAM_ONE, customerId );

        return tq.getSingleResult().intValue();
    }

    /**
     * loads a list of device groups by customer and devicegroupname
     *
     * @return the devicegroups with the name and customer of the given device group
     */
    @TransactionAttribute( TransactionAttributeType.NOT_SUPPORTED )
    public List<DeviceGroup> loadDeviceGroupByNameAndCustomer( DeviceGroup deviceGroup ) {
        // Returns a list instead of one result so save can tell apart none, the group itself and a
        // clash. The group's customer must be non-null.
        TypedQuery<DeviceGroup> tq = em.createNamedQuery( DeviceGroup.NQ_SELECT_BY_NAME, DeviceGroup.class );
        tq.setParameter( PARAM_ONE, deviceGroup.getName() );
        tq.setParameter( "param2", deviceGroup.getCustomer().getCustomerId() );

        return tq.getResultList();
    }
}
