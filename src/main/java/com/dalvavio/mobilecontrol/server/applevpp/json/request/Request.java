/*
 * Base of the request classes. It holds the service token plus the optional batch and
 * since-modified tokens that subclasses pass up, or null where they are unused.
 */
package com.dalvavio.mobilecontrol.server.applevpp.json.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** 
 * Generic request object,
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Request {
    private String sToken;
    private String batchToken;
    private String sinceModifiedToken;

    public Request() {
    }
    
    /**
     * This class has no setters; the three tokens are assigned here and otherwise read through the
     * getters.
     */
    public Request(String sToken, String batchToken, String sinceModifiedToken) {
        this.sToken = sToken;
        this.batchToken = batchToken;
        this.sinceModifiedToken = sinceModifiedToken;
    }
    
    public String getsToken() {
        return sToken;
    }

    public String getBatchToken() {
        return batchToken;
    }

    public String getSinceModifiedToken() {
        return sinceModifiedToken;
    }
}
