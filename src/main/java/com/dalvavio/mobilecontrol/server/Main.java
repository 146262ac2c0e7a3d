/*
 * Reads the database settings, turns them into container properties, starts the container, and
 * registers a hook that closes it. The main thread then blocks for good. containerProperties is
 * public and static, so the same settings can be built without starting anything.
 */
package com.dalvavio.mobilecontrol.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;

/**
 * Starts the server module in the embedded EJB container (OpenEJB) on the database that
 * mdm.properties in the working directory names, and keeps it running until the process is
 * stopped.
 */
public class Main {
	private static final String PROPERTIES_FILE = "mdm.properties";

	/**
	 * Keys looked up in mdm.properties. A missing key becomes an empty string in the container
	 * settings.
	 */
	private static final String KEY_DATABASE_URL = "url";
	private static final String KEY_DRIVER_CLASS = "driver";
	private static final String KEY_DATABASE_USERNAME = "MDM_DB_USER";
	private static final String KEY_DATABASE_PASSWORD = "MDM_DB_PASS";

	/** The JTA data source of the persistence unit "mdm". */
	private static final String DATA_SOURCE = "mdmDS";

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		// Unlike MigrationUtil, a missing or unreadable file ends main with the IOException
		// itself.
		try (InputStream in = new FileInputStream(PROPERTIES_FILE)) {
			settings.load(in);
		}
		// the module's loggers write where the container's do
		System.setProperty("org.jboss.logging.provider", "jdk");
		final EJBContainer container = EJBContainer.createEJBContainer(containerProperties(settings));
		// The hook closes the container when the JVM shuts down, because main never returns
		// normally.
		Runtime.getRuntime().addShutdownHook(new Thread(container::close));
		System.out.println("server module started");
		// The current thread joining itself waits forever, so the process stays up until it is
		// stopped.
		Thread.currentThread().join();
	}

	/**
	 * The container settings: the JTA data source on the configured database, and this module
	 * (the archive or folder that holds this class) as the one module to deploy, with the
	 * alternate descriptor META-INF/server.persistence.xml in place of persistence.xml: it holds
	 * the server's unit alone, so that the unnamed persistence contexts resolve to it and not to
	 * the migration suite's unit smc5_jpa.
	 */
	public static Map<String, Object> containerProperties(Properties settings) throws URISyntaxException {
		Map<String, Object> props = new HashMap<>();
		props.put(DATA_SOURCE, "new://Resource?type=DataSource");
		props.put(DATA_SOURCE + ".JtaManaged", "true");
		props.put(DATA_SOURCE + ".JdbcDriver", settings.getProperty(KEY_DRIVER_CLASS, ""));
		props.put(DATA_SOURCE + ".JdbcUrl", settings.getProperty(KEY_DATABASE_URL, ""));
		props.put(DATA_SOURCE + ".UserName", settings.getProperty(KEY_DATABASE_USERNAME, ""));
		props.put(DATA_SOURCE + ".Password", settings.getProperty(KEY_DATABASE_PASSWORD, ""));
		props.put("openejb.altdd.prefix", "server");
		// The code source location is the jar or classes directory this class was loaded from.
		// toURI throws URISyntaxException if it is not a valid URI.
		props.put(EJBContainer.MODULES, new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		return props;
	}
}
