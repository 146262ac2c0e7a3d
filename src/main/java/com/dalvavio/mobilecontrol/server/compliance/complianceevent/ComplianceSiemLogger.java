/*
 * Turns each ComplianceEvent into SIEM audit lines. Every violation the event adds yields a warn
 * entry of the detected type, and every violation it removes yields an info entry of the resolved
 * type. Each entry is built as a SiemLogEntry, serialized to JSON and written at info level to the
 * siemlogger category, one line per violation. Additions are handled before removals, so within
 * one event the detected lines come before the resolved lines.
 */
package com.dalvavio.mobilecontrol.server.compliance.complianceevent;

import com.dalvavio.mobilecontrol.server.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class ComplianceSiemLogger implements ComplianceEventHandler {
    
    private static final long serialVersionUID = 6331449962957552000L;
    /**
     * Looked up by the name siemlogger rather than by class, so this output is controlled by that
     * category in the logging configuration.
     */
    private static final Logger siemLogger = Logger.getLogger("siemlogger");
    
    /**
     * These type and severity strings are copied verbatim into the JSON entries.
     */
    private static final String TYPE_VIOLATION_DETECTED = "compliance violation detected";
    private static final String TYPE_VIOLATION_RESOLVED = "compliance violation resolved";
    
    private static final String SEVERITY_INFO = "info";
    private static final String SEVERITY_WARN  = "warn";
    
    
    @Override
    public void handleComplianceChangeEvent(@Observes ComplianceEvent event) {
        
        //first process all new violations
        if (event.getResult().getViolationsToAdd() != null) {
            // A null list is skipped and an empty list produces no output. Each violation must
            // reach a device with a group, a customer and an OS, because the chained getters
            // assume none of them is null.
            for (ComplianceViolation v : event.getResult().getViolationsToAdd()) {
                SiemLogEntry e = new SiemLogEntry(System.currentTimeMillis(), 
                                                  SEVERITY_WARN, 
                                                  v.getDevice().getDeviceGroup().getCustomer().getCustomerId(), 
                                                  v.getDevice().getDeviceGroup().getCustomer().getName(), 
                                                  v.getDevice().getDeviceId(), 
                                                  v.getDevice().getName(), 
                                                  v.getDevice().getOs().getName(), 
                                                  TYPE_VIOLATION_DETECTED, 
                                                  v.getType() + " (" + v.getInfo() + ")");
                
                // The whole entry becomes the message at info level; the warn severity lives only
                // inside the JSON.
                siemLogger.info(e.toJsonString());
                
            }
        }
        
        //remove all violations which dropped
        if (event.getResult().getViolationsToRemove() != null) {
            // Same null handling and entry layout as the additions, but with info severity and the
            // resolved type.
            for (ComplianceViolation v : event.getResult().getViolationsToRemove()) {
                SiemLogEntry e = new SiemLogEntry(System.currentTimeMillis(), 
                                                  SEVERITY_INFO, 
                                                  v.getDevice().getDeviceGroup().getCustomer().getCustomerId(), 
                                                  v.getDevice().getDeviceGroup().getCustomer().getName(), 
                                                  v.getDevice().getDeviceId(), 
                                                  v.getDevice().getName(), 
                                                  v.getDevice().getOs().getName(), 
                                                  TYPE_VIOLATION_RESOLVED, 
                                                  v.getType() + " (" + v.getInfo() + ")");
                
                siemLogger.info(e.toJsonString());
                
            }
        }
    }
}
