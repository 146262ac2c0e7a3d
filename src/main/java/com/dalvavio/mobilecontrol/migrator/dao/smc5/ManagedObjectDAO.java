/*
 * Typed DAO for managed objects. GenericDAO does all the data access, and this constructor only
 * swaps in a logger named after this class.
 */
package com.dalvavio.mobilecontrol.migrator.dao.smc5;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;

import org.apache.log4j.Logger;

/**
 * DAO for managed objects.
 */
public class ManagedObjectDAO extends GenericDAO<ManagedObject> {

	public ManagedObjectDAO(DBConfig dbConfig) throws Exception {
		super(dbConfig);
		logger = Logger.getLogger(ManagedObjectDAO.class);
	}
}
