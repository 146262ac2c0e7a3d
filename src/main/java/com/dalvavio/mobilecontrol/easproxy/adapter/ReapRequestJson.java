/*
 * Holds the request as plain data: five fields, each with a getter and setter and no logic. Under
 * bean naming, supportTraveler is read through isSupportTraveler and keeps the key
 * supportTraveler. Fields that are never set stay null, or false for the flag.
 */
package com.dalvavio.mobilecontrol.easproxy.adapter;

/**
 * Jackson writes this class as the request body sent to the remote EAS servlet. JSON keys map
 * through the getter names.
 */
public class ReapRequestJson {

    private String cmd;

    private String activeSyncId;

    private String username;

    private boolean supportTraveler;

    /**
     * Held as text; no format is checked here.
     */
    private String timestamp;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getActiveSyncId() {
        return activeSyncId;
    }

    public void setActiveSyncId(String activeSyncId) {
        this.activeSyncId = activeSyncId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isSupportTraveler() {
        return supportTraveler;
    }

    public void setSupportTraveler(boolean supportTraveler) {
        this.supportTraveler = supportTraveler;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
