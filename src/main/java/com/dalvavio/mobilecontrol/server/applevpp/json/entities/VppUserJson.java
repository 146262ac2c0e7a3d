/*
 * Carries one VPP user read from JSON: a client user id, a separate user id, the email, a status
 * and an invitation URL. Jackson maps these through the getters and setters and skips unknown
 * properties, and toString prints all five values.
 */
package com.dalvavio.mobilecontrol.server.applevpp.json.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Json representation of a Vpp user.
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VppUserJson {
    /**
     * Kept apart from userId; each field is a plain string and stays null when the JSON omits it.
     */
    private String clientUserIdStr;
    private String userId;
    private String email;
    private String status;
    private String inviteUrl;

    /**
     * Prints userId first, ahead of clientUserIdStr, which differs from the field order.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Apple VPP User json [");
        sb.append("userId=").append(userId);
        sb.append(", clientUserIdStr=").append(clientUserIdStr);
        sb.append(", email=").append(email);
        sb.append(", status=").append(status);
        sb.append(", inviteUrl=").append(inviteUrl);
        sb.append("]");
        return sb.toString();
    }

    public String getClientUserIdStr() {
        return clientUserIdStr;
    }

    public void setClientUserIdStr(String clientUserIdStr) {
        this.clientUserIdStr = clientUserIdStr;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }
}
