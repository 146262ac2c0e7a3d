/*
 * Typed DAO for managed object revisions. GenericDAO, built on the given config, does the work,
 * and the constructor replaces its logger with one named after this class.
 */
package com.dalvavio.mobilecontrol.migrator.dao.smc5;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.server.managedobject.revision.ManagedObjectRevision;

import org.apache.log4j.Logger;

/**
 * DAO for managed object revisions.
 */
public class ManagedObjectRevisionDAO extends GenericDAO<ManagedObjectRevision> {

	public ManagedObjectRevisionDAO(DBConfig dbConfig) throws Exception {
		super(dbConfig);
		logger = Logger.getLogger(ManagedObjectRevisionDAO.class);
	}
}
