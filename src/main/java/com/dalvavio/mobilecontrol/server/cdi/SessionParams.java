/*
 * Keeps request parameters for one HTTP session under the bean name "params", so values last
 * across requests until they are replaced or the session ends. Bulk copies from request maps keep
 * only keys that carry the shared prefix, while a single value can be stored under any key. Typed
 * getters read the stored strings and convert them, and the key getters return the key names so
 * that callers need not repeat the literals.
 */
package com.dalvavio.mobilecontrol.server.cdi;

import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.tools.BooleanParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PreDestroy;
import javax.enterprise.context.SessionScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * The storage for all url parameters used in the core.
 */
@Named("params")
@SessionScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class SessionParams implements Serializable {


    private static final long serialVersionUID = -4966193696446869852L;

    /**
     * Bulk-copied keys must start with this prefix, and the constants below are built from it; for
     * example, PARAM_OBJECT_ID is "smc_param_objectId".
     */
    public static final String PARAM_PREFIX = "smc_param_";

    public static final String PARAM_OBJECT_ID = PARAM_PREFIX + "objectId";

    public static final String PARAM_EDIT_MODE = PARAM_PREFIX + "editMode";

    public static final String PARAM_CREATE_NEW = PARAM_PREFIX + "createNew";

    public static final String PARAM_APP_TYPE = PARAM_PREFIX + "appType";

    public static final String PARAM_IOS_PROFILE_TYPE = PARAM_PREFIX + "iosProfileType";

    public static final String PARAM_ANDROID_PROFILE_TYPE = PARAM_PREFIX + "androidProfileType";

    public static final String PARAM_TRANSITION_HISTORY_FOR_TASKVIEW = PARAM_PREFIX + "transitionHistoryForTaskview";

    public static final String PARAM_PROFILE_CONFIG_TYPE = PARAM_PREFIX + "profileConfigType";

    public static final String PARAM_SHOW_COMPLIANCE = PARAM_PREFIX + "showCompliance";


    @Inject
    private Logger logger;

    /**
     * Storage for all url parameters.
     */
    private Map<String, String> sessionParams = new HashMap<>();

    /**
     * Clears the old paramater data and sets the new parameters.
     *
     * @param parameters New request parameters.
     */
    public void copyRequestParameters(Map<String, String> parameters) {
        // Clearing first means a key missing from the new request loses its old value, so this
        // method replaces the stored map while addRequestParameters merges into it.
        sessionParams.clear();
        addRequestParameters(parameters);
    }

    /**
     * Adds the requests parameters to the session parameters.
     * This will replace any old equal parameters.
     *
     * @param parameters Request parameter to store.
     */
    public void addRequestParameters(Map<String, String> parameters) {
        for (Map.Entry<String, String> param : parameters.entrySet()) {
            // Entries without the prefix are dropped, so a request with "page=2" and
            // "smc_param_editMode=true" stores only the second entry.
            if (param.getKey().startsWith(PARAM_PREFIX)) {
                sessionParams.put(param.getKey(), param.getValue());
            }
        }
    }

    /**
     * Adds a request parameter to the sessions parameters.
     * This will replace any old equal parameter.
     *
     * @param key   Key of the parameter.
     * @param value Content of the parameter.
     */
    public void addRequestParameter(String key, String value) {
        // Unlike the bulk methods, this skips the prefix check, so the key is stored exactly as
        // given.
        sessionParams.put(key, value);
    }

    @PreDestroy
    public void clearData() {
        logger.info("clear session params");
        sessionParams.clear();
    }

    public String getAsStringParam(String paramKey) {
        return sessionParams.get(paramKey);
    }

    public Long getParamAsLong(final String key) {
        String value = sessionParams.get(key);
        // A missing key and an empty string both give null instead of an error: "" returns null,
        // "42" returns 42, and a non-numeric value makes Long.valueOf throw NumberFormatException.
        if (value == null || value.isEmpty()) {
            return null;
        } else {
            return Long.valueOf(value);
        }
    }

    public Integer getParamAsInteger(String key) {
        String value = sessionParams.get(key);
        if (value == null || value.isEmpty()) {
            return null;
        } else {
            // Follows the same null-or-empty rule as getParamAsLong; a value outside the int
            // range, such as "3000000000", throws NumberFormatException.
            return Integer.valueOf(value);
        }
    }

    public Boolean getParamAsBoolean(String key) {
        String value = sessionParams.get(key);
        // The raw value goes straight to BooleanParser, and is null when the key is absent;
        // BooleanParser decides how it maps to a Boolean.
        return BooleanParser.isValueTrue(value);
    }

    /**
     * Returns the key name, not the stored value, so pass it to getAsStringParam or a typed getter
     * to read the value; the getters below work the same way.
     */
    public String getObjectId() {
        return PARAM_OBJECT_ID;
    }

    public String getEditMode() {
        return PARAM_EDIT_MODE;
    }

    public String getCreateNew() {
        return PARAM_CREATE_NEW;
    }

    public String getAppType() {
        return PARAM_APP_TYPE;
    }

    public String getIosProfileType() {
        return PARAM_IOS_PROFILE_TYPE;
    }

    public String getProfileConfigType() {
        return PARAM_PROFILE_CONFIG_TYPE;
    }

    public String getTransitionHistoryForTaskview() {
        return PARAM_TRANSITION_HISTORY_FOR_TASKVIEW;
    }

    public String getAndroidProfileType() {
        return PARAM_ANDROID_PROFILE_TYPE;
    }

    public String getShowCompliance() {
        return PARAM_SHOW_COMPLIANCE;
    }

}
