/*
 * Caches the allowed and denied ActiveSyncId lists fetched through a REAPAdapter and answers
 * whether a given id may pass traffic. The constructor builds the adapter and fetches the first
 * list. Each permission check refreshes the list under a lock once nextRefresh has passed, and
 * throws once listValidUntil has passed. For ids in neither list it can ask the remote side to
 * resolve them, backing off per id. Each successful fetch replaces result and then reloads the
 * timing and resolve settings from the config map that came with it.
 */
package com.dalvavio.mobilecontrol.easproxy.server;

import com.dalvavio.mobilecontrol.easproxy.adapter.REAPAdapter;
import com.dalvavio.mobilecontrol.easproxy.adapter.REAPAdapterException;
import com.dalvavio.mobilecontrol.easproxy.adapter.REAPAdapterResult;
import com.dalvavio.mobilecontrol.easproxy.adapter.REAPUnauthorizedException;
import com.dalvavio.mobilecontrol.easproxy.server.config.instance.InstanceConfiguration;
import com.dalvavio.mobilecontrol.easproxy.server.util.ConfigEncrypter;
import com.dalvavio.mobilecontrol.easproxy.server.util.LogUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;

public class ActiveSyncIdCache {

    private final Log logger;

    /**
     * Latest lists and config from the remote side. Refresh and resolve replace it as a whole, and
     * permission checks read it without holding the lock.
     */
    private REAPAdapterResult result;

    private InstanceConfiguration config;

    /**
     * Epoch millisecond times: nextRefresh starts a refresh attempt, and listValidUntil is the
     * hard expiry after which checks throw. A failed refresh moves neither, so each later check
     * retries until expiry.
     */
    private long nextRefresh = 0;

    private long listValidUntil = 0;

    /**
     * These durations are in milliseconds, converted by reloadConfig from second values in the
     * remote config.
     */
    private long refreshListInterval = 0;

    private long maxListCacheTime = 0;

    private long maxResovleCacheTime = 0;

    private long resolveCacheTime = 0;

    /**
     * Serialises refresh and resolve, so only one thread at a time replaces result and the timers.
     */
    private Lock lock = new ReentrantLock();

    private boolean resolveEnabled = false;

    /**
     * Per-id backoff for ids the remote side could not resolve. It is a synchronized map because
     * checks read it outside the lock.
     */
    private Map<String, UnknownActiveSyncIdIntervalContainer> unknownActiveSyncIds;

    private REAPAdapter adapter;

    private static final String REAP_CONFIG_KEY_MAX_CACHE_LIST_TIME = "maxCacheListTime";

    private static final String REAP_CONFIG_KEY_REFRESH_LIST_INTERVAL = "refreshListInterval";

    private static final String REAP_CONFIG_KEY_RESOLVE_CACHE_TIME = "resolveCacheTime";

    private static final String REAP_CONFIG_KEY_MAX_RESOLVE_CACHE_TIME = "maxResolveCacheTime";

    private static final String REAP_CONFIG_KEY_RESOLVE_ENABLED = "resolverEnabled";

    /**
     * The keystore password is derived from the servlet URL and seed. Any failure, including the
     * initial fetch, is wrapped in ActiveSyncIdCacheException, so a constructed cache always holds
     * a first list.
     */
    public ActiveSyncIdCache(final EASProxyInstanceContext context) throws ActiveSyncIdCacheException {
        logger = LogUtil.createLogger(context, getClass());
        config = context.getConfiguration();
        unknownActiveSyncIds = Collections.synchronizedMap(new HashMap<>());
        // create rest client and get initial list
        InputStream keyStoreIn = null;
        try {
            keyStoreIn = new FileInputStream(config.getRemoteEasServletCertPath());
            char[] pwd = ConfigEncrypter.generateKeystorePassword(
                    config.getRemoteEasServletUrl(), config.getInitialKeystorePwdSeed());

            // create the REST client
            adapter = new REAPAdapter(config.getRemoteEasServletUrl(), keyStoreIn, pwd, context.getSslContextFactory().createClientContextREAPAdapter());
            // Overwrites the derived password in place; the same pattern follows each
            // generateKeystorePassword call.
            Arrays.fill(pwd, 'X');

            // set inital result
            refreshAdapterResult();

        } catch (Exception e) {
            throw new ActiveSyncIdCacheException("could not request initial active sync id list", e);
        } finally {
            // The keystore stream is closed whether or not setup succeeded, and a close failure is
            // only logged.
            if (keyStoreIn != null) {
                try {
                    keyStoreIn.close();
                } catch (IOException ioex) {
                    logger.warn("could not close input stream", ioex);
                }
            }
        }
    }

    /**
     * Returns TrafficAllowed or TrafficDenied from the cached lists. It returns
     * UnknownActiveSyncId when the id is in neither list and resolving is disabled, in backoff, or
     * cannot place it. It throws when the remote side reports unauthorized or the list has
     * expired.
     */
    public TrafficPermission getTrafficPermissionForActiveSyncId(final String activeSyncId, final String username) throws ActiveSyncIdCacheException {
        logger.debug("getTrafficPermissionForActiveSyncId()");

        // The unlocked test keeps the lock off the common path. The re-test under the lock stops
        // threads queued behind a refresh from repeating it.
        if (nextRefresh <= System.currentTimeMillis()) {
            try {
                lock.lock();

                if (nextRefresh <= System.currentTimeMillis()) {
                    logger.info("cache needs to be refreshed");
                    // refresh allowed and denied lists
                    refreshAdapterResult();
                }
            } catch (REAPUnauthorizedException e) {
                throw new ActiveSyncIdCacheException("could not refresh active sync id list, remote eas proxy is unauthorized", e);
            } catch (REAPAdapterException e) {
                // Other adapter failures are tolerated: the old list stays usable until
                // listValidUntil.
                logger.error("could not refresh active sync id list", e);
                logger.warn("result cache will exipere at " + new Date(listValidUntil));
            } finally {
                lock.unlock();
            }
        }

        // cache is expired
        if (listValidUntil <= System.currentTimeMillis()) {
            // Reached once refreshes have kept failing until maxCacheListTime has passed since the
            // last successful fetch.
            throw new ActiveSyncIdCacheException("the cache list is expired");
        }

        // get trafic permission from active sync id list
        if (result.getAllowedIds().contains(activeSyncId)) {
            return TrafficPermission.TrafficAllowed;
        } else if (result.getDeniedIds().contains(activeSyncId)) {
            return TrafficPermission.TrafficDenied;
        }

        // active sync id is in neither list, check if it is allowed to resolve it
        UnknownActiveSyncIdIntervalContainer uaic = unknownActiveSyncIds.get(activeSyncId);

        // The local uaic still holds the previous backoff even after the map entry is removed
        // below, so its interval keeps growing.
        if (resolveEnabled) {
            // check if activeSyncId should be tried to resolve
            if (uaic == null || uaic.getNextTry() <= System.currentTimeMillis()) {
                // the resolve result replaces the cached lists and config
                try {
                    lock.lock();

                    // The entry is removed while the call runs and is put back below with a longer
                    // interval if the id stays unknown.
                    unknownActiveSyncIds.remove(activeSyncId);

                    logger.info("try to resolve active sync id \"" + activeSyncId + "\" with username '" + username + "'");

                    char[] pwd = ConfigEncrypter.generateKeystorePassword(config.getRemoteEasServletUrl(), config.getInitialKeystorePwdSeed());
                    // A successful resolve replaces the whole result, both lists and config, and
                    // resets both timers just as a list refresh does.
                    result = adapter.resolveActiveSyncId(activeSyncId, username, pwd, this.config.isTravelerSupportEnabled());
                    Arrays.fill(pwd, 'X');

                    // config may have changed
                    reloadConfig();

                    // adjust the controle times
                    nextRefresh = System.currentTimeMillis() + refreshListInterval;
                    listValidUntil = System.currentTimeMillis() + maxListCacheTime;

                    logger.info("active sync id list refreshed, next refresh at " + new Date(nextRefresh) + ", max valid until " + new Date(listValidUntil));
                } catch (REAPUnauthorizedException e) {
                    throw new ActiveSyncIdCacheException("could not resolve active sync id list, remote eas proxy is unauthorized", e);
                } catch (REAPAdapterException e) {
                    // A failed resolve keeps the old result, so the checks below miss the id and
                    // extend its backoff.
                    logger.error("could not resolve active sync id \"" + activeSyncId + "\"", e);
                    logger.warn("result cache will exipere at " + new Date(listValidUntil));
                } finally {
                    lock.unlock();
                }

                // could the active sync id be resolved
                if (result.getAllowedIds().contains(activeSyncId)) {
                    return TrafficPermission.TrafficAllowed;
                } else if (result.getDeniedIds().contains(activeSyncId)) {
                    return TrafficPermission.TrafficDenied;
                }

                // the active sync id could still not be resolved -> increase the resolve cache times
                // check if there is a cached interval
                if (uaic == null) {
                    // A new container starts with lastCacheTime 0, so the first wait equals
                    // resolveCacheTime.
                    uaic = new UnknownActiveSyncIdIntervalContainer();
                }

                // calculate new interval
                long cacheTime = resolveCacheTime + uaic.getLastCacheTime();

                // check if the new cache time exceeds the configued max time
                if (cacheTime > maxResovleCacheTime) {
                    // The backoff grows linearly by resolveCacheTime per failure and is capped.
                    // For example, 60 s steps with a 300 s maximum give waits of 60, 120, 180,
                    // 240, 300, then 300 s.
                    cacheTime = maxResovleCacheTime;
                }

                // store the new next try time
                uaic.setLastCacheTime(cacheTime);
                uaic.setNextTry(System.currentTimeMillis() + uaic.getLastCacheTime());
                // Until nextTry passes, checks for this id skip the remote call and return
                // UnknownActiveSyncId.
                unknownActiveSyncIds.put(activeSyncId, uaic);
                logger.info("smc server could not resolve active sync id \"" + activeSyncId + "\", next resolve will be at " + new Date(uaic.getNextTry()));
            }
        }

        // active sync id could not be resolved (disabled or not possible)
        return TrafficPermission.UnknownActiveSyncId;
    }

    /**
     * Used by the constructor and by the locked refresh path. It fetches the full lists, drops
     * backoff entries for ids that now appear in either list, then reloads config and resets both
     * timers from the new intervals.
     */
    private void refreshAdapterResult() throws REAPUnauthorizedException, REAPAdapterException {
        logger.debug("refreshAdapterResult()");

        // refresh allowed and denied lists
        char[] pwd = ConfigEncrypter.generateKeystorePassword(config.getRemoteEasServletUrl(), config.getInitialKeystorePwdSeed());
        result = adapter.listActiveSyncIds(pwd);
        Arrays.fill(pwd, 'X');

        logger.info("cache list successfully refreshed");

        // remove all unknownActiveSyncIds which are in the new lists
        if (!unknownActiveSyncIds.isEmpty()) {
            unknownActiveSyncIds.keySet().removeAll(result.getAllowedIds());
            unknownActiveSyncIds.keySet().removeAll(result.getDeniedIds());
        }

        // set all config params
        reloadConfig();

        // adjust the controle times
        nextRefresh = System.currentTimeMillis() + refreshListInterval;
        listValidUntil = System.currentTimeMillis() + maxListCacheTime;

        logger.info("active sync id list refreshed, next refresh at " + new Date(nextRefresh) + ", max valid until " + new Date(listValidUntil));
    }

    /**
     * Reads five values from result's config map, and each of the four durations is seconds times
     * 1000. A missing or non-numeric duration makes Long.parseLong throw NumberFormatException,
     * which propagates to the caller. A missing resolverEnabled yields false.
     */
    private void reloadConfig() {
        logger.debug("reloadConfig()");

        refreshListInterval = Long.parseLong(result.getConfig().get(REAP_CONFIG_KEY_REFRESH_LIST_INTERVAL)) * 1000;
        logger.debug("setting " + REAP_CONFIG_KEY_REFRESH_LIST_INTERVAL + " to " + refreshListInterval);

        maxResovleCacheTime = Long.parseLong(result.getConfig().get(REAP_CONFIG_KEY_MAX_RESOLVE_CACHE_TIME)) * 1000;
        logger.debug("setting " + REAP_CONFIG_KEY_MAX_RESOLVE_CACHE_TIME + " to " + maxResovleCacheTime);

        resolveCacheTime = Long.parseLong(result.getConfig().get(REAP_CONFIG_KEY_RESOLVE_CACHE_TIME)) * 1000;
        logger.debug("setting " + REAP_CONFIG_KEY_RESOLVE_CACHE_TIME + " to " + resolveCacheTime);

        resolveEnabled = Boolean.parseBoolean(result.getConfig().get(REAP_CONFIG_KEY_RESOLVE_ENABLED));
        logger.debug("setting " + REAP_CONFIG_KEY_RESOLVE_ENABLED + " to " + resolveEnabled);

        maxListCacheTime = Long.parseLong(result.getConfig().get(REAP_CONFIG_KEY_MAX_CACHE_LIST_TIME)) * 1000;
        logger.debug("setting " + REAP_CONFIG_KEY_MAX_CACHE_LIST_TIME + " to " + maxListCacheTime);
    }

    /**
     * Backoff state for one unresolved id: nextTry is the epoch millisecond of the next allowed
     * resolve, and lastCacheTime is the last wait in milliseconds.
     */
    private static class UnknownActiveSyncIdIntervalContainer {

        private long nextTry = 0;

        private long lastCacheTime = 0;

        public UnknownActiveSyncIdIntervalContainer() {
        }

        public long getNextTry() {
            return nextTry;
        }

        public void setNextTry(final long nextTry) {
            this.nextTry = nextTry;
        }

        public long getLastCacheTime() {
            return lastCacheTime;
        }

        public void setLastCacheTime(final long lastCacheTime) {
            this.lastCacheTime = lastCacheTime;
        }
    }
}
