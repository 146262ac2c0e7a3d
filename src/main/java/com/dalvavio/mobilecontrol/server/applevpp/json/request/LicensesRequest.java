/*
 * Request for licenses, narrowed by an adamId and an assigned-only flag, on top of the service,
 * batch and since-modified tokens in Request.
 */
package com.dalvavio.mobilecontrol.server.applevpp.json.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Request object for getLicenses request.
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LicensesRequest extends Request {
    private String adamId;
    /**
     * Stays false unless the full constructor or setAssignedOnly sets it; the no-argument
     * constructor also leaves adamId null.
     */
    private boolean assignedOnly;
    
    public LicensesRequest() {
        super();
    }
    
    /**
     * Shows adamId and the flag but none of the inherited tokens.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Apple VPP LicensesRequest [");
        sb.append(", adamId=").append(adamId);
        sb.append(", assignedOnly=").append(assignedOnly);
        sb.append("]");

        return sb.toString();
    }
    
    /**
     * Among the request classes here, this is the one constructor that passes all three tokens up,
     * so only this request can carry a since-modified token.
     */
    public LicensesRequest(String sToken, String adamId, String batchToken, String sinceModifiedToken, boolean assignedOnly) {
        super(sToken, batchToken, sinceModifiedToken);
        this.adamId = adamId;
        this.assignedOnly = assignedOnly;
    }

    public String getAdamId() {
        return adamId;
    }

    public boolean isAssignedOnly() {
        return assignedOnly;
    }

    public void setAssignedOnly(boolean assignedOnly) {
        this.assignedOnly = assignedOnly;
    }
}
