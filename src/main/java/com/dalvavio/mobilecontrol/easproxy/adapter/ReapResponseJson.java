/*
 * Holds the decoded JSON body of a servlet response, which Jackson fills through the setters, so
 * the JSON keys follow the accessor names. REAPAdapter.readResponse turns the flag and the four
 * numbers into config strings and adds every allowed and denied id to its result.
 */
package com.dalvavio.mobilecontrol.easproxy.adapter;

import java.util.Collection;

public class ReapResponseJson {

    /**
     * Stays false when the key is absent, since a primitive cannot be null; the long fields below
     * likewise default to 0.
     */
    private boolean resolverEnabled;

    private long maxCacheListTime;

    private long refreshListInterval;

    private long resolveCacheTime;

    private long maxResolveCacheTime;

    /**
     * Null unless the response has this key; readResponse iterates it without a check, so a
     * missing list throws and the call fails as REAPAdapterException.
     */
    private Collection<String> allowed;

    private Collection<String> denied;

    /**
     * Return the activeSyncResolverEnabled.
     *
     * @return boolean
     */
    public boolean isResolverEnabled() {
        return resolverEnabled;
    }

    /**
     * Set the value of the Boolean flag indicating if the active sync resolver is enabled.
     *
     * @param activeSyncResolverEnabled the value to set
     */
    public void setResolverEnabled(boolean activeSyncResolverEnabled) {
        // The JSON key is resolverEnabled, taken from the accessor names; this parameter's name
        // plays no part.
        this.resolverEnabled = activeSyncResolverEnabled;
    }

    public long getMaxCacheListTime() {
        return maxCacheListTime;
    }

    public void setMaxCacheListTime(long maxCacheListTime) {
        this.maxCacheListTime = maxCacheListTime;
    }

    public long getRefreshListInterval() {
        return refreshListInterval;
    }

    public void setRefreshListInterval(long refreshListInterval) {
        this.refreshListInterval = refreshListInterval;
    }

    public long getResolveCacheTime() {
        return resolveCacheTime;
    }

    public void setResolveCacheTime(long resolveCacheTime) {
        this.resolveCacheTime = resolveCacheTime;
    }

    public long getMaxResolveCacheTime() {
        return maxResolveCacheTime;
    }

    public void setMaxResolveCacheTime(long maxResolveCacheTime) {
        this.maxResolveCacheTime = maxResolveCacheTime;
    }

    public Collection<String> getAllowed() {
        return allowed;
    }

    public void setAllowed(Collection<String> allowed) {
        this.allowed = allowed;
    }

    public Collection<String> getDenied() {
        return denied;
    }

    public void setDenied(Collection<String> denied) {
        this.denied = denied;
    }
}
