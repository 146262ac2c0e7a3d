/*
 * Contract for serializable CDI observer beans whose single method receives fired ErrorEvent
 * instances.
 */
package com.dalvavio.mobilecontrol.server.errorhandling;

import java.io.Serializable;

import javax.enterprise.event.Observes;

public interface ErrorHandler extends Serializable  {
	
	public void handleErrorEvent(@Observes ErrorEvent errorEvent);
	
}
