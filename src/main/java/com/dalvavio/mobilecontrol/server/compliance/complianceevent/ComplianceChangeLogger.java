/*
 * Observes every fired ComplianceEvent as an application-scoped CDI bean and writes one info log
 * line naming the device when the event's result reports a changed compliance status. Events
 * without a status change produce no output.
 */
package com.dalvavio.mobilecontrol.server.compliance.complianceevent;

import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class ComplianceChangeLogger implements ComplianceEventHandler {
    
    private static final long serialVersionUID = -4730683309237832318L;

    @Inject
    private Logger logger;
    
    @Override
    public void handleComplianceChangeEvent(@Observes ComplianceEvent event) {
        
        // Only a change of status is logged here; the individual violations added or removed are
        // ignored by this observer.
        if (event.getResult().isComplianceStatusChanged()) {
            //device compliance status has changed (non-compliant to compliant or vice versa)
            logger.info(new StringBuilder("compliance for")
                    .append("  ")
                    .append(event.getDevice())
                    .append(" has changed")
                    .toString());
        }
    }
}
