/*
 * DAO for MdmUser entities that adds nothing to the generic operations beyond a logger named after
 * this class.
 */
package com.dalvavio.mobilecontrol.migrator.dao.smc5;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.server.mdmuser.MdmUser;

import org.apache.log4j.Logger;

public class MdmUserDAO extends GenericDAO<MdmUser>{
	
	public MdmUserDAO(DBConfig dbConfig) throws Exception {
		super(dbConfig);
		logger = Logger.getLogger(MdmUserDAO.class);
	}
}
