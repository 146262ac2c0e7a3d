/*
 * Collects what REAPAdapter.readResponse decodes from a response: allowed and denied ActiveSyncIds
 * plus five config values keyed by name and stored as strings. Only package code can create and
 * fill it; callers read it through the public getters.
 */
package com.dalvavio.mobilecontrol.easproxy.adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a wrapper class for responses of the {@link REAPAdapter}
 *
 */
public class REAPAdapterResult {

    private List<String> allowedIds = new ArrayList<>();

    private List<String> deniedIds = new ArrayList<>();

    private Map<String, String> config = new HashMap<>();

    REAPAdapterResult() {
    }

    void addAllowed(String allowed) {
        this.allowedIds.add(allowed);
    }

    void addDenied(String denied) {
        this.deniedIds.add(denied);
    }

    void addConfig(String key, String value) {
        this.config.put(key, value);
    }

    /**
     * Returns the live list, so a caller's changes show in this result, unlike the read-only map
     * from getConfig.
     */
    public List<String> getAllowedIds() {
        return this.allowedIds;
    }

    public List<String> getDeniedIds() {
        return this.deniedIds;
    }

    public Map<String, String> getConfig() {
        return Collections.unmodifiableMap(this.config);
    }

}
