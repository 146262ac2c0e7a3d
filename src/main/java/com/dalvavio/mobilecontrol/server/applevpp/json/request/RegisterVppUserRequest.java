/*
 * Request that registers a user by client user id and email; of the Request tokens, only the
 * service token is sent.
 */
package com.dalvavio.mobilecontrol.server.applevpp.json.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Request object for RegisterVppUser request.
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterVppUserRequest extends Request {
    private String clientUserIdStr;
    private String email;
    
    public RegisterVppUserRequest() {}
    
    /**
     * Batch and since-modified tokens are passed as null. The id and email are stored as given,
     * with no validation.
     */
    public RegisterVppUserRequest(String sToken, String clientUserIdStr,
            String email) {
        super(sToken, null, null);
        this.clientUserIdStr = clientUserIdStr;
        this.email = email;
    }

    /**
     * The text includes the email but not the service token.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Apple VPP RegisterVppUserRequest [");
        sb.append(", clientUserIdStr=").append(clientUserIdStr);
        sb.append(", email=").append(email);
        sb.append("]");

        return sb.toString();
    }
    
    public String getClientUserIdStr() {
        return clientUserIdStr;
    }

    public String getEmail() {
        return email;
    }
}
