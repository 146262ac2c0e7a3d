/*
 * A single application-scoped bean answers every JBoss Logging Logger injection. The
 * InjectionPoint tells it which class declares the injected member, and the logger is named after
 * that class.
 */
package com.dalvavio.mobilecontrol.server.cdi;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

import org.jboss.logging.Logger;

/**
 * Produces the logger of every {@code @Inject Logger} point, named after the class that declares it.
 */
@ApplicationScoped
public class LoggerProducer {

	@Produces
	public Logger produceLogger(InjectionPoint injectionPoint) {
		return Logger.getLogger(injectionPoint.getMember().getDeclaringClass());
	}
}
