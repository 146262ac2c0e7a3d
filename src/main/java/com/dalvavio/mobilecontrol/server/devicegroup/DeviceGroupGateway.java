/*
 * Reads, creates, deletes and re-links device groups through an extended persistence context held
 * by a stateful bean, so entities loaded in one call stay managed across later calls until destroy
 * clears them. Methods run without a transaction by default, while the writing methods each open a
 * new one, and changes to managed entities are flushed when it commits. save asks DeviceGroupList
 * for groups with the same name and customer before writing. delete and the compliance methods
 * check references and customer ownership before changing anything.
 */
package com.dalvavio.mobilecontrol.server.devicegroup;

import com.dalvavio.mobilecontrol.server.appledep.entity.AppleDepProfile;
import com.dalvavio.mobilecontrol.server.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.customer.Customer;
import com.dalvavio.mobilecontrol.server.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.managedobject.taskbundle.TaskBundle;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import javax.ejb.Remove;
import javax.ejb.Stateful;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.TypedQuery;

@Stateful
@TransactionAttribute( TransactionAttributeType.NOT_SUPPORTED )
@Interceptors( {
        DebugMethodCallInterceptor.class, GatewayExceptionInterceptor.class
} )
public class DeviceGroupGateway implements Serializable {

    private static final long serialVersionUID = 4287952337970103814L;

    // EXTENDED keeps entities managed between calls; save in edit mode and delete depend on the
    // passed group being managed by this context.
    @PersistenceContext( type = PersistenceContextType.EXTENDED )
    private EntityManager em;

    @Inject
    private DeviceGroupList deviceGroupList;

    public DeviceGroupGateway() { }

    // getSingleResult throws NoResultException when nothing matches and NonUniqueResultException
    // when more than one row does.
    public DeviceGroup find( Long id, Long customerId ) {
        TypedQuery<DeviceGroup> tq = em.createNamedQuery( DeviceGroup.NQ_GET, DeviceGroup.class );
        tq.setParameter( "param1", id );
        tq.setParameter( "param2", customerId );
        return tq.getSingleResult();
    }

    /**
     * loads a device group by customer and devicegroupname
     * @param customerId the customer that owns the device group
     * @param name  the device group name
     * @return the devicegroup with the given name
     */
    public DeviceGroup getDeviceGroupByName( Long customerId, String name ) {
        // The name is bound as param1 and the customer as param2, the same order DeviceGroupList
        // uses for this query.
        TypedQuery<DeviceGroup> tq = em.createNamedQuery( DeviceGroup.NQ_SELECT_BY_NAME, DeviceGroup.class );
        tq.setParameter( "param1", name );
        tq.setParameter( "param2", customerId );

        return tq.getSingleResult();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRES_NEW )
    public void save( DeviceGroup deviceGroup, String modifier ) {
        //device group names must be unique for each customer
        List<DeviceGroup> checkResult = deviceGroupList.loadDeviceGroupByNameAndCustomer( deviceGroup );

        // Any match with a different id means another group has the name: renaming group 7 to
        // "Sales" while group 9 is called "Sales" throws NonUniqueException.
        if( deviceGroup.getDeviceGroupId() != null ) //edit mode
        {
            for( DeviceGroup deviceGroupToCompare : checkResult ) {
                if( deviceGroupToCompare.getDeviceGroupId().equals( deviceGroup.getDeviceGroupId() ) ) {
                    continue; //there must be exactly one list entry with the same id
                } else {
                    //if another list entry has been found with the same name then the group can not be saved.
                    throw new NonUniqueException( "a device group with name \"" + deviceGroup.getName() + "\" already exists" );
                }
            }
            // No merge is called, so the edit reaches the database only if the group is managed by
            // this extended context when the transaction commits.
            deviceGroup.setUpdatedBy( modifier );
        } else //create mode
        {
            // For a new group, any match at all is a duplicate.
            if( checkResult != null && ! checkResult.isEmpty() ) {
                throw new NonUniqueException( "a device group with name \"" + deviceGroup.getName() + "\" already exists for this customer" );
            }

            deviceGroup.setInsertedBy( modifier );
            em.persist( deviceGroup );
        }
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRES_NEW )
    public void delete( DeviceGroup deviceGroup, String modifier ) throws OperationFailedException {
        // Reloads the group's state from the database so the device check below sees current data;
        // refresh requires the group to be managed by this context.
        em.refresh( deviceGroup );

        if( deviceGroup.getDevices().isEmpty() ) {
            // Even a group without devices is kept while any customer refers to it as its SSP
            // device group.
            List<Customer> sspReferences = getListOfSSPCustomerReferences( deviceGroup );
            if( ! sspReferences.isEmpty() ) {
                throw new PersistenceOperationException( "could not delete " + deviceGroup + " because " + sspReferences.size() +
                                                                 " customers are using it as ssp device group" );
            }

            deviceGroup.setUpdatedBy( modifier );
            em.remove( deviceGroup );
        } else {
            throw new OperationFailedException( "could not delete devicegroup \"" + deviceGroup + "\", group has devices" );
        }
    }

    // Ends the stateful bean; clear detaches every entity this context still manages.
    @Remove
    public void destroy() {
        em.clear();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRES_NEW )
    public void changeEmployeeComplianceCriteraSet( List<Long> deviceGroupIds,
                                                    Long complianceCriteriaSetId,
                                                    Long customerId ) {
        ComplianceCriteriaSet tmpComplianceCriteriaSet = null;
        // getReference may return an uninitialized proxy; reading its customer loads it, and an
        // unknown id fails there with EntityNotFoundException.
        tmpComplianceCriteriaSet = em.getReference( ComplianceCriteriaSet.class, complianceCriteriaSetId );
        // The set must belong to the given customer before any group is touched.
        if( ! tmpComplianceCriteriaSet.getCustomer().getCustomerId().equals( customerId ) ) {
            throw new SecurityException( "cannot load complianceCriteriaSet for foreign customer id" );
        }
        for( Long deviceGroupId : deviceGroupIds ) {
            // Unknown group ids are skipped without error. find gives null for them, where
            // getReference would hand back a proxy that fails on first use.
            DeviceGroup tmpDeviceGroup = em.find( DeviceGroup.class, deviceGroupId );
            if( tmpDeviceGroup == null ) {
                continue; //ignore non existing device groups
            }

            // Each found group must also belong to that customer; a foreign group stops the loop
            // with SecurityException.
            if( ! tmpDeviceGroup.getCustomer().getCustomerId().equals( customerId ) ) {
                throw new SecurityException( "cannot change devicegroup for foreign customer id" );
            }
            // The group is managed, so the assignment is written on commit without an explicit
            // merge.
            tmpDeviceGroup.setEmployeeComplianceCriteriaSet( tmpComplianceCriteriaSet );
        }
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRES_NEW )
    public void changeCorporateComplianceCriteraSet( List<Long> deviceGroupIds,
                                                     Long complianceCriteriaSetId,
                                                     Long customerId ) {
        ComplianceCriteriaSet tmpComplianceCriteriaSet = null;
        // Same flow as the employee variant, assigning the corporate compliance set instead.
        tmpComplianceCriteriaSet = em.getReference( ComplianceCriteriaSet.class, complianceCriteriaSetId );
        if( ! tmpComplianceCriteriaSet.getCustomer().getCustomerId().equals( customerId ) ) {
            throw new SecurityException( "cannot load complianceCriteriaSet for foreing customer id" );
        }
        for( Long deviceGroupId : deviceGroupIds ) {
            DeviceGroup tmpDeviceGroup = em.find( DeviceGroup.class, deviceGroupId );
            if( tmpDeviceGroup == null ) {
                continue; //ignore non existing device groups
            }

            if( ! tmpDeviceGroup.getCustomer().getCustomerId().equals( customerId ) ) {
                throw new SecurityException( "cannot change devicegroup for foreing customer id" );
            }

            tmpDeviceGroup.setCorporateComplianceCriteriaSet( tmpComplianceCriteriaSet );
        }
    }


    /**
     * Load a list of all ssp customers that reference the given device group
     *
     * @param dg the referenced device group
     * @return the referencing customers
     */
    public List<Customer> getListOfSSPCustomerReferences( DeviceGroup dg ) {
        // A group that was never saved has no id and so no references; an empty list is returned
        // without querying.
        if( dg.getDeviceGroupId() == null ) {
            return Collections.emptyList();
        }

        TypedQuery<Customer> tqCustomer = em.createNamedQuery( TaskBundle.NQ_SELECT_ALL_CUSTOMERS_USING_PROPKEY_LIKE, Customer.class );
        tqCustomer.setParameter( "param1", "ssp.%.devicegroupid" );
        // The id is bound as its decimal string, e.g. 42 becomes "42".
        tqCustomer.setParameter( "param2", String.valueOf( dg.getDeviceGroupId() ) );
        return tqCustomer.getResultList();
    }

    /**
     * Load a list of all customers that reference the given device group with a
     * dep profile
     *
     * @param dg the referenced device group
     * @return the referencing customers
     */
    public List<Customer> getListOfDepCustomerReferences( DeviceGroup dg ) {
        if( dg.getDeviceGroupId() == null ) {
            return Collections.emptyList();
        }

        TypedQuery<Customer> tqCustomer = em.createNamedQuery( AppleDepProfile.NQ_SELECT_ALL_BY_DEVICEGROUP, Customer.class );
        // This query takes the named parameter deviceGroupId rather than param1.
        tqCustomer.setParameter( "deviceGroupId", dg.getDeviceGroupId() );
        return tqCustomer.getResultList();
    }
}
