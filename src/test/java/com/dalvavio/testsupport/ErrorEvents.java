/*
 * Adds an observer for ErrorEvent programmatically once bean discovery ends. Every event fired in
 * the container lands in the static FIRED list, which nothing in this class ever clears.
 */
package com.dalvavio.testsupport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.AfterBeanDiscovery;
import javax.enterprise.inject.spi.Extension;

import com.dalvavio.mobilecontrol.server.errorhandling.ErrorEvent;

/**
 * A CDI extension (registered in META-INF/services of the tests) that observes every ErrorEvent
 * fired in the container and keeps it for the tests.
 */
public class ErrorEvents implements Extension {

	/**
	 * Copy-on-write, so that container threads can add events while a test iterates the list.
	 */
	public static final List<ErrorEvent> FIRED = new CopyOnWriteArrayList<>();

	void observe(@Observes AfterBeanDiscovery discovery) {
		discovery.<ErrorEvent>addObserverMethod().observedType(ErrorEvent.class).notifyWith(context -> FIRED.add(context.getEvent()));
	}
}
