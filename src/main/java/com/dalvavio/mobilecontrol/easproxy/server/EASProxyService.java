/*
 * Reads the whole configuration and builds every instance configuration before any instance
 * starts, so a bad file exits before anything listens. The shutdown hook is registered before the
 * first start. It walks a shared list that holds only instances that started, and waits for each
 * one's shutdown without interruption.
 */
package com.dalvavio.mobilecontrol.easproxy.server;

import com.dalvavio.mobilecontrol.easproxy.server.config.instance.InstanceConfiguration;
import com.dalvavio.mobilecontrol.easproxy.server.config.service.InstanceDefinition;
import com.dalvavio.mobilecontrol.easproxy.server.config.service.ServiceConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.simpleframework.xml.core.Persister;

/**
 * <p>
 * Starts the EAS proxy service: reads the service configuration file named by the only argument,
 * starts one {@link EASProxyInstance} per instance definition and shuts them down when the JVM
 * exits. Exit code 1 means the configuration could not be read or is incomplete, 2 that an
 * instance could not start.
 * </p>
 * 
 */
public class EASProxyService {

	private static final Log logger = LogFactory.getLog(EASProxyService.class);

	public static void main(String[] args) {
		// System.exit does not return, so the code below runs only with exactly one argument.
		if (args.length != 1) {
			System.err.println("usage: EASProxyService <service configuration file>");
			System.exit(1);
		}
		final ServiceConfiguration serviceConfiguration;
		final List<InstanceConfiguration> configurations = new ArrayList<InstanceConfiguration>();
		try {
			serviceConfiguration = new Persister().read(ServiceConfiguration.class, new File(args[0]));
			for (InstanceDefinition definition : serviceConfiguration.getInstanceDefinitions()) {
				configurations.add(new InstanceConfiguration(definition, serviceConfiguration));
			}
		} catch (Exception e) {
			logger.error("invalid service configuration " + args[0] + ": " + e.getMessage());
			System.exit(1);
			// Java's definite assignment rules do not know that exit never returns, so this return
			// lets serviceConfiguration count as assigned below.
			return;
		}

		// Copy-on-write, because the shutdown hook thread may iterate while this thread adds.
		final List<EASProxyInstance> instances = new CopyOnWriteArrayList<EASProxyInstance>();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				for (EASProxyInstance instance : instances) {
					instance.shutdownInstance().awaitUninterruptibly();
				}
			}
		});
		for (InstanceConfiguration configuration : configurations) {
			final EASProxyInstance instance = new EASProxyInstance(configuration, serviceConfiguration);
			try {
				instance.startupInstance();
			} catch (Exception e) {
				logger.error("could not start instance " + configuration.getInstanceDefinition(), e);
				// Exiting runs the shutdown hook, which stops the instances already started; the
				// failed instance was never added to the list.
				System.exit(2);
			}
			instances.add(instance);
		}
	}
}
