/*
 * Request that looks up one user by client user id, with only the service token set in Request.
 */
package com.dalvavio.mobilecontrol.server.applevpp.json.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Request object for getUser request.
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VppUserRequest extends Request {
    private String clientUserIdStr;
    
    public VppUserRequest() {}
    
    /**
     * Prints only clientUserIdStr, not the inherited token.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Apple VPP VppUserRequest [");
        sb.append(", clientUserIdStr=").append(clientUserIdStr);
        sb.append("]");

        return sb.toString();
    }

    /**
     * Batch and since-modified tokens stay null for a single-user lookup.
     */
    public VppUserRequest(String sToken, String clientUserIdStr) {
        super(sToken, null, null);
        this.clientUserIdStr = clientUserIdStr;
    }
    
    public String getClientUserIdStr() {
        return clientUserIdStr;
    }
}
