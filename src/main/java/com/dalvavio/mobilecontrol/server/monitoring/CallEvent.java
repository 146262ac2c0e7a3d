/*
 * Immutable value that pairs a method key with how long one call took; both fields are final and
 * set only in the constructor.
 */
package com.dalvavio.mobilecontrol.server.monitoring;

import java.io.Serializable;

/**
 * One timed call of a bean method, as DebugMethodCallInterceptor hands it to MonitorSink.
 */
public class CallEvent implements Serializable {

	private static final long serialVersionUID = -2353049123580317046L;

	private final String methodName;
	private final long duration;

	/**
	 * @param methodName the key of the method, built from its class and name
	 * @param duration the duration of the call in milliseconds
	 */
	public CallEvent(String methodName, long duration) {
		this.methodName = methodName;
		this.duration = duration;
	}

	public String getMethodName() {
		return methodName;
	}

	public long getDuration() {
		return duration;
	}
}
