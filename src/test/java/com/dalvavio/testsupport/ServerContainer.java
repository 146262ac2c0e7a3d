/*
 * Holds one embedded EJB container per JVM, created lazily by context() the first time lookup or
 * bean is called. Both methods are synchronized, so concurrent first calls still start only one
 * container. Creation resets the database and sets system properties and connection settings
 * first, then lets Main.containerProperties turn those settings into the container's
 * configuration.
 */
package com.dalvavio.testsupport;

import java.io.File;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.naming.Context;

import org.apache.openejb.loader.SystemInstance;
import org.apache.openejb.spi.ContainerSystem;

import com.dalvavio.mobilecontrol.server.Main;

/**
 * The server module in the embedded EJB container, started once per test JVM as Main starts it,
 * on the test MariaDB with the schema loaded fresh, the WildFly stand-in of stubs/wildfly and
 * monitoring on (MonitorSink records every bean call).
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
		// The JNDI name is built from the simple class name, so OrderBean resolves to
		// java:global/mdm/OrderBean. A bean whose EJB name differs from its class name is not
		// found.
		return beanClass.cast(context().lookup("java:global/mdm/" + beanClass.getSimpleName()));
	}

	/** Gets a CDI bean of the module (the one application in the container) by its class, starting the container first. */
	public static synchronized <T> T bean(Class<T> beanClass) throws Exception {
		// Called only to make sure the container is running. get(0) relies on the module being the
		// only application deployed.
		context();
		BeanManager manager = SystemInstance.get().getComponent(ContainerSystem.class).getAppContexts().get(0).getBeanManager();
		Bean<?> bean = manager.resolve(manager.getBeans(beanClass));
		return beanClass.cast(manager.getReference(bean, beanClass, manager.createCreationalContext(bean)));
	}

	private static Context context() throws Exception {
		// Only the first call gets here, so TestDatabase.reset runs once per JVM. Later calls
		// reuse the container and whatever rows tests have added.
		if (container == null) {
			TestDatabase.reset();
			// These are set before the container is created, so the module sees them when it
			// starts. Setting them afterwards would not affect a container that is already
			// running.
			System.setProperty("jboss.home.dir", new File("stubs/wildfly").getAbsolutePath());
			System.setProperty("jboss.server.config.dir", new File("stubs/wildfly/standalone/configuration").getAbsolutePath());
			System.setProperty("com.dalvavio.mobilecontrol.server.monitoring.active", "true");
			Properties settings = new Properties();
			settings.setProperty("driver", "com.mysql.jdbc.Driver");
			settings.setProperty("url", TestDatabase.URL);
			settings.setProperty("MDM_DB_USER", TestDatabase.USER);
			settings.setProperty("MDM_DB_PASS", TestDatabase.PASSWORD);
			container = EJBContainer.createEJBContainer(Main.containerProperties(settings));
		}
		return container.getContext();
	}
}
