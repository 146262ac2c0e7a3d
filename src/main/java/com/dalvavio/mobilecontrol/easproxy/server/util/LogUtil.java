/*
 * Builds Commons Logging loggers whose names combine a class's simple name with an instance name,
 * so that log output from separate proxy instances can be told apart. The context and
 * configuration overloads step down to the instance definition and produce the same name.
 */
package com.dalvavio.mobilecontrol.easproxy.server.util;

import com.dalvavio.mobilecontrol.easproxy.server.EASProxyInstanceContext;
import com.dalvavio.mobilecontrol.easproxy.server.config.instance.InstanceConfiguration;
import com.dalvavio.mobilecontrol.easproxy.server.config.service.InstanceDefinition;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogUtil {
    private static final String INSTANCE_LOG_TAG_FORMAT = "%s_%s";

    /**
     * Create logger tagged with instance name
     */
    public static Log createLogger(final InstanceDefinition instanceDefinition, final Class<?> clazz) {
        // A class named Foo in an instance named eu1 gets a logger called Foo_eu1.
        return LogFactory.getLog(String.format(INSTANCE_LOG_TAG_FORMAT, clazz.getSimpleName(), instanceDefinition.getInstanceName()));
    }

    /**
     * Create logger tagged with instance name
     */
    public static Log createLogger(final EASProxyInstanceContext context, final Class<?> clazz) {
        // Resolves the context's configuration first, which then leads to its instance definition.
        return createLogger(context.getConfiguration(), clazz);
    }

    /**
     * create logger tagged with instance name
     */
    public static Log createLogger(final InstanceConfiguration configuration, final Class<?> clazz) {
        return createLogger(configuration.getInstanceDefinition(), clazz);
    }
}
