/*
 * Migration step that reads every mdm_system row through its DAO and reports only how many there
 * were. It builds its own MdmSystemDAO from the given config, so callers pass only the settings.
 */
package com.dalvavio.mobilecontrol.migrator.service;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.migrator.dao.smc5.MdmSystemDAO;
import com.dalvavio.mobilecontrol.migrator.util.SetupLogger;
import com.dalvavio.mobilecontrol.server.configuration.MdmSystem;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Loads the system settings (mdm_system)
 *
 */
public class MdmSystemService extends GenericService<MdmSystem, MdmSystemDAO> {

	public MdmSystemService(DBConfig dbConfigSmc5) throws Exception {
		super(new MdmSystemDAO(dbConfigSmc5));
		logger = Logger.getLogger(MdmSystemService.class);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void migrate() throws Exception {
		loadMdmSystem();
	}

	public void loadMdmSystem() {
		logger.info("loadMdmSystem()");
		List<MdmSystem> mdmSystems = dao5.getList();
		// Reported as step 1. The list itself is neither kept nor changed.
		SetupLogger.log("1", mdmSystems.size(), "mdm system entries");
	}
}
