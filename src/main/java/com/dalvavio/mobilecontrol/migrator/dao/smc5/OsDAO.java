/*
 * Typed DAO for Os entities. GenericDAO supplies the data access, and this class only renames the
 * logger after construction.
 */
package com.dalvavio.mobilecontrol.migrator.dao.smc5;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.server.os.Os;

import org.apache.log4j.Logger;

/**
 * DAO for operating systems.
 */
public class OsDAO extends GenericDAO<Os> {

	public OsDAO(DBConfig dbConfig) throws Exception {
		super(dbConfig);
		logger = Logger.getLogger(OsDAO.class);
	}
}
