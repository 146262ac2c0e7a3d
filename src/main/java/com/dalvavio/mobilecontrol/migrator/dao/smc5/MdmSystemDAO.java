/*
 * Typed DAO over the MdmSystem rows, with all data access inherited from GenericDAO. Only the
 * logger is changed to this class's name, after the super constructor runs.
 */
package com.dalvavio.mobilecontrol.migrator.dao.smc5;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.server.configuration.MdmSystem;

import org.apache.log4j.Logger;

/**
 * DAO for system settings (mdm_system).
 */
public class MdmSystemDAO extends GenericDAO<MdmSystem> {

	public MdmSystemDAO(DBConfig dbConfig) throws Exception {
		super(dbConfig);
		logger = Logger.getLogger(MdmSystemDAO.class);
	}
}
