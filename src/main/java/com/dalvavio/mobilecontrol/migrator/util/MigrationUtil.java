/*
 * Holds the state of a migration run as statics behind a single instance: log4j setup, reading
 * mdm.properties, and one EntityManager and CriteriaBuilder on the configured database. Callers
 * open the database before creating any DAO and call closeDbConnectionsAndEntityManagers at the
 * end of the run.
 */
package com.dalvavio.mobilecontrol.migrator.util;

import com.dalvavio.mobilecontrol.migrator.dao.DBConfig;
import com.dalvavio.mobilecontrol.server.os.Os;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.criteria.CriteriaBuilder;

import org.apache.log4j.PropertyConfigurator;

/**
 * Shared state of a migration run: the configuration, the one EntityManager and CriteriaBuilder
 * that every DAO uses, and the duplicate operating systems found by the os step.
 */
public class MigrationUtil {

	// read from the working directory, like the other migration tools
	private static final String PROPERTIES_FILE = "mdm.properties";
	/**
	 * A classpath resource, resolved from the root because of the leading slash, unlike the
	 * properties file, which is a plain file path.
	 */
	private static final String LOGGING_CONFIG = "/migrator-log4j.properties";

	private static final MigrationUtil INSTANCE = new MigrationUtil();

	// Read by the field initialisers of GenericDAO, so both are set before the first DAO is built.
	public static EntityManager EM_5;
	public static CriteriaBuilder BUILDER_5;

	// master os -> its duplicates
	private static Map<Os, List<Os>> duplicateOss = new HashMap<>();

	private EntityManagerFactory emf5;

	private MigrationUtil() {
	}

	public static MigrationUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Configures log4j from the configuration that ships with the migrator.
	 */
	public void refreshLoggingConfig() {
		PropertyConfigurator.configure(MigrationUtil.class.getResource(LOGGING_CONFIG));
	}

	/**
	 * Reads mdm.properties from the working directory.
	 */
	public static Properties loadMdmProperties() {
		Properties properties = new Properties();
		// try-with-resources closes the stream even if load fails. Any read error, including a
		// missing file, surfaces as IllegalStateException naming the file.
		try (InputStream in = new FileInputStream(PROPERTIES_FILE)) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("could not read " + PROPERTIES_FILE, e);
		}
		return properties;
	}

	/**
	 * Boots the persistence unit of the config on its database and opens the shared EntityManager.
	 */
	public void prepareDatabaseConnectionsAndEntityManagers(DBConfig dbConfig) {
		// Standard JPA keys passed here override the connection settings of the named unit, so the
		// same unit can be pointed at any database.
		Map<String, String> settings = new HashMap<>();
		settings.put("javax.persistence.jdbc.driver", dbConfig.getDriver());
		settings.put("javax.persistence.jdbc.url", dbConfig.getDatabaseUrl());
		settings.put("javax.persistence.jdbc.user", dbConfig.getUserName());
		settings.put("javax.persistence.jdbc.password", dbConfig.getPassword());
		emf5 = Persistence.createEntityManagerFactory(dbConfig.getPersistenceUnitName(), settings);
		EM_5 = emf5.createEntityManager();
		BUILDER_5 = EM_5.getCriteriaBuilder();
	}

	public void closeDbConnectionsAndEntityManagers() {
		// The null and isOpen checks let this run before any open, or a second time, without
		// error.
		if (EM_5 != null && EM_5.isOpen()) {
			EM_5.close();
		}
		if (emf5 != null && emf5.isOpen()) {
			emf5.close();
		}
	}

	/**
	 * Returns the field itself, not a copy, so callers change the shared map directly.
	 */
	public static Map<Os, List<Os>> getDuplicateOss() {
		return duplicateOss;
	}

	public static void setDuplicateOss(Map<Os, List<Os>> duplicateOss) {
		MigrationUtil.duplicateOss = duplicateOss;
	}
}
