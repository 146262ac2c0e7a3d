/*
 * Answers two license questions from the database through the injected EntityManager. The first is
 * whether the installation runs on a trial license, read from a stored system setting. The second
 * is how many licenses are in use, either for one customer or overall, computed per call from
 * three named count queries. The bean is stateless and runs outside container transactions, and
 * its methods only read and keep no state between calls.
 */
package com.dalvavio.mobilecontrol.server.license;

import com.dalvavio.mobilecontrol.server.configuration.MdmSystem;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.interceptors.GatewayExceptionInterceptor;

import java.io.Serializable;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(value={DebugMethodCallInterceptor.class,GatewayExceptionInterceptor.class})
public class LicenseList implements Serializable {

	private static final long serialVersionUID = -3343025521132074733L;
	
	// Marker searched for inside the stored license comment; any comment containing it marks a
	// trial.
	private static final String SMC_TRIAL_CUSTOMER="CU=AUTOMATIC TRIAL";
	private static final String LIC_COMMENT = "lic_comment";
	
	@PersistenceContext
    private EntityManager em;
	
	public boolean isTrial() {
	    TypedQuery<MdmSystem> tq = em.createNamedQuery("MdmSystem.getByName",MdmSystem.class);
        tq.setParameter("param1",LIC_COMMENT);
        
        try {
            MdmSystem comment = tq.getSingleResult();
            // Substring match: the marker may appear anywhere in the comment, not only as its
            // whole value.
            return comment.getValue().contains(SMC_TRIAL_CUSTOMER);
            
        } catch( NoResultException nre ) {
            // no license comment stored in mdmsystem: treated as a trial
            return true;
        }
	}
	
    public int countUsedLicenses(Long customerId) {
        TypedQuery<Number> tq;
        
        // get number of all created devices without assigned user 
        // plus number of distinct users of all created devices
        tq = em.createNamedQuery("Device.count", Number.class);
        tq.setParameter("param1", customerId);
        int allDevices = tq.getSingleResult().intValue();
        
        tq = em.createNamedQuery("Device.countAssignedToUser", Number.class);
        tq.setParameter("customerId", customerId);
        int allDevicesWithUser = tq.getSingleResult().intValue();
        
        tq = em.createNamedQuery("Device.countDistinctUsers", Number.class);
        tq.setParameter("customerId", customerId);
        int distinctUsers = tq.getSingleResult().intValue();
        
        // Each distinct user takes one license and each device without a user takes one. Example:
        // 10 devices, 7 of them assigned to 3 distinct users, give 3 + (10 - 7) = 6 licenses.
        int usedLicenses = distinctUsers + (allDevices - allDevicesWithUser);
        
        return usedLicenses;
    }

    // Same formula as the customer-scoped overload, but through the named queries ending in All,
    // which take no customer parameter.
    public int countUsedLicenses() {

        TypedQuery<Number> tq;
        
        // get number of all created devices without assigned user 
        // plus number of distinct users of all created devices
        
        tq = em.createNamedQuery("Device.countAll", Number.class);
        int allDevices = tq.getSingleResult().intValue();
        
        tq = em.createNamedQuery("Device.countAssignedToUserAll", Number.class);
        int allDevicesWithUser = tq.getSingleResult().intValue();
        
        tq = em.createNamedQuery("Device.countDistinctUsersAll", Number.class);
        int distinctUsers = tq.getSingleResult().intValue();
        
        int usedLicenses = distinctUsers + (allDevices - allDevicesWithUser);
        
        return usedLicenses;
    }

}
