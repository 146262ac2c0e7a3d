package com.dalvavio.testsupport;

import java.io.File;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;

import com.dalvavio.mobilecontrol.server.Main;

/**
 * The server module in the embedded EJB container, started once per test JVM as Main starts it,
 * on the test MariaDB with the schema loaded fresh and the WildFly stand-in of stubs/wildfly.
 * Test classes that use it end in ContainerTest: surefire runs those in a JVM of their own. They
 * share the container and its database, so they set up their own rows (TestDatabase.update) and
 * never call TestDatabase.reset().
 */
public final class ServerContainer {

	private static EJBContainer container;

	private ServerContainer() {
	}

	/** Looks up a session bean of the module by its class (its EJB name), starting the container first. */
	public static synchronized <T> T lookup(Class<T> beanClass) throws Exception {
		if (container == null) {
			TestDatabase.reset();
			System.setProperty("jboss.home.dir", new File("stubs/wildfly").getAbsolutePath());
			System.setProperty("jboss.server.config.dir", new File("stubs/wildfly/standalone/configuration").getAbsolutePath());
			Properties settings = new Properties();
			settings.setProperty("driver", "com.mysql.jdbc.Driver");
			settings.setProperty("url", TestDatabase.URL);
			settings.setProperty("MDM_DB_USER", TestDatabase.USER);
			settings.setProperty("MDM_DB_PASS", TestDatabase.PASSWORD);
			container = EJBContainer.createEJBContainer(Main.containerProperties(settings));
		}
		return beanClass.cast(container.getContext().lookup("java:global/mdm/" + beanClass.getSimpleName()));
	}
}
