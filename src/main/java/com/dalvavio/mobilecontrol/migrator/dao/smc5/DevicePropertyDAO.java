package com.dalvavio.mobilecontrol.migrator.dao.smc5;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.server.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.device.DevicePropertyPK_;
import com.dalvavio.mobilecontrol.server.device.DeviceProperty_;

import java.util.List;

import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.log4j.Logger;

/**
 * DAO for device properties, keyed by a composite id of device id and property key.
 */
public class DevicePropertyDAO extends GenericDAO<DeviceProperty>{

	public DevicePropertyDAO(DBConfig dbConfig) throws Exception {
		super(dbConfig);
		logger = Logger.getLogger(DevicePropertyDAO.class);
	}
	
	
	/**
     * Returns list of device properties for given property key
     *
     * @param propertyKey
     */
    public List<DeviceProperty> getListByPropertyKey(String propertyKey) {
        // create query
        CriteriaQuery<DeviceProperty> criteria = builder.createQuery(DeviceProperty.class);
        // set root and select
        Root<DeviceProperty> root = criteria.from(DeviceProperty.class);
        // Returns the property with this key for every device; the list is empty when none has it.
        criteria.select(root);
        // add predicate
        criteria.where(builder.equal(root.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey), propertyKey));
        // result
        return em.createQuery(criteria).getResultList();
    }
    
    /**
     * Returns the device property for given device id and property key
     *
     * @param deviceId
     * @param propertyKey
     */
    public DeviceProperty getPropertyByDeviceIDAndKey(Long deviceId, String propertyKey) {
        // create query
        CriteriaQuery<DeviceProperty> criteria = builder.createQuery(DeviceProperty.class);
        // set root and select
        Root<DeviceProperty> root = criteria.from(DeviceProperty.class);
        criteria.select(root);
        // create predicate
        Predicate predicate = builder.conjunction();
        // Both parts of the composite key are fixed, so at most one row matches. getSingleResult
        // throws NoResultException when the property is absent rather than returning null.
        predicate = builder.and(predicate, builder.equal(root.get(DeviceProperty_.id).get(DevicePropertyPK_.deviceId), deviceId));
        predicate = builder.and(predicate, builder.equal(root.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey), propertyKey));
        // add predicate
        criteria.where(predicate);
        // result
        return em.createQuery(criteria).getSingleResult();
    }
    	
}
