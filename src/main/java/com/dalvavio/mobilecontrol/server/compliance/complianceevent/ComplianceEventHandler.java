/*
 * Contract for serializable CDI observers that react to each fired ComplianceEvent.
 */
package com.dalvavio.mobilecontrol.server.compliance.complianceevent;

import java.io.Serializable;

import javax.enterprise.event.Observes;

public interface ComplianceEventHandler extends Serializable {

    public void handleComplianceChangeEvent(@Observes ComplianceEvent event);
}
