/*
 * Loads devices filtered by the OS platform of each device's associated OS. It uses a JPA criteria
 * query built on the builder and em fields inherited from GenericDAO.
 */
package com.dalvavio.mobilecontrol.migrator.dao.smc5;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.server.device.Device;
import com.dalvavio.mobilecontrol.server.device.Device_;
import com.dalvavio.mobilecontrol.server.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.os.Os_;

import java.util.List;

import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.apache.log4j.Logger;

public class DeviceDAO extends GenericDAO<Device>{

	/**
	 * The superclass prepares the persistence objects from dbConfig, and then the logger is
	 * swapped for one named after this class.
	 */
	public DeviceDAO(DBConfig dbConfig) throws Exception {
		super(dbConfig);
		logger = Logger.getLogger(DeviceDAO.class);
	}
	
	/**
     * Returns list of devices by OSPlatform
     *
     * @param osPlatform
     */
    public List<Device> getDevicesByPlatform(OsPlatform osPlatform) {
        // create query
        CriteriaQuery<Device> criteria = builder.createQuery(Device.class);
        // set root and select
        Root<Device> root = criteria.from(Device.class);
        // The where clause navigates from the device through its os to the platform, so a device
        // matches when its OS has exactly the given OsPlatform.
        criteria.select(root);
        // create predicate
        criteria.where(builder.equal(root.get(Device_.os).get(Os_.platform), osPlatform));
        // result
        return em.createQuery(criteria).getResultList();
	}

}
