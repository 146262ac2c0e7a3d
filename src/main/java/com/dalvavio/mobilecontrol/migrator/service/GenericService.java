/*
 * Base of the migration steps. A subclass passes its DAO to the constructor and implements
 * migrate, and close passes straight on to that DAO.
 */
package com.dalvavio.mobilecontrol.migrator.service;

import com.dalvavio.mobilecontrol.migrator.dao.smc5.GenericDAO;

import org.apache.log4j.Logger;

/**
 * One migration step on the entities of one DAO. The DAO shares the EntityManager of MigrationUtil
 * with every other service, so closing a service clears that EntityManager but leaves it open.
 */
public abstract class GenericService<TYPE, DAO extends GenericDAO<TYPE>> {

	/**
	 * Subclasses such as MdmSystemService replace this with a logger named after themselves.
	 */
	protected Logger logger = Logger.getLogger(GenericService.class);
	protected DAO dao5;

	public GenericService(DAO dao5) {
		this.dao5 = dao5;
	}

	GenericService() {
	}

	/**
	 * Runs the step.
	 */
	public abstract void migrate() throws Exception;

	public void close() throws Exception {
		dao5.close();
	}
}
