/*
 * Holds the service settings read from JSON: endpoint URLs for registering, retiring and looking
 * up users, listing licenses and assets, and managing licenses, plus two batch-size limits and a
 * table of error codes. Jackson fills it through the setters and skips unknown properties.
 * getErrorCodeByNumber turns a numeric error into an ErrorCode object, and toString prints the
 * URLs.
 */
package com.dalvavio.mobilecontrol.server.applevpp.json.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/** Static configuration for the webservice.
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceConfig {
    private String invitationEmailUrl;
    private String registerUserSrvUrl;
    private String retireUserSrvUrl;
    private String getUsersSrvUrl;
    private String getUserSrvUrl;
    private String getLicensesSrvUrl;
    private String getVPPAssetsSrvUrl;
    private String manageVPPLicensesByAdamIdSrvUrl;
    /**
     * Upper bounds on how many items one associate or disassociate batch may hold. They are stored
     * as read, with no check here, and stay 0 when the JSON omits them.
     */
    private int maxBatchAssociateLicenseCount;
    private int maxBatchDisassociateLicenseCount;
    /**
     * Lookup table for getErrorCodeByNumber, whose loop reads it directly, so it must be set
     * before that method is called.
     */
    private List<ErrorCode> errorCodes;
    
    /**
     * Scans the list in order and returns the first entry whose number equals num, so with
     * duplicate numbers the earlier entry wins. If nothing matches, it builds a fresh ErrorCode
     * instead of returning null. For example, num 9999 absent from the list yields number 9999
     * with the message "unknown error", so callers can use the result without a null check.
     */
    public ErrorCode getErrorCodeByNumber(int num) {
        for (ErrorCode error : errorCodes) {
            if (error.getErrorNumber() == num) {
                return error;
            }
        }
        ErrorCode unknownError = new ErrorCode();
        unknownError.setErrorNumber(num);
        unknownError.setErrorMessage("unknown error");
        return unknownError;
    }
    
    /**
     * Lists the eight URLs, ending with getUserSrvUrl; the batch limits and error codes are not
     * printed.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Apple VPP ServiceConfig [");
        sb.append("invitationEmailUrl=").append(invitationEmailUrl);
        sb.append(", registerUserSrvUrl=").append(registerUserSrvUrl);
        sb.append(", retireUserSrvUrl=").append(retireUserSrvUrl);
        sb.append(", getUsersSrvUrl=").append(getUsersSrvUrl);
        sb.append(", getLicensesSrvUrl=").append(getLicensesSrvUrl);
        sb.append(", getVPPAssetsSrvUrl=").append(getVPPAssetsSrvUrl);
        sb.append(", manageVPPLicensesByAdamIdSrvUrl=").append(manageVPPLicensesByAdamIdSrvUrl);
        sb.append(", getUserSrvUrl=").append(getUserSrvUrl);
        sb.append("]");
        return sb.toString();
    }

    public String getInvitationEmailUrl() {
        return invitationEmailUrl;
    }

    public void setInvitationEmailUrl(String invitationEmailUrl) {
        this.invitationEmailUrl = invitationEmailUrl;
    }

    public String getRegisterUserSrvUrl() {
        return registerUserSrvUrl;
    }

    public void setRegisterUserSrvUrl(String registerUserSrvUrl) {
        this.registerUserSrvUrl = registerUserSrvUrl;
    }

    public String getRetireUserSrvUrl() {
        return retireUserSrvUrl;
    }

    public void setRetireUserSrvUrl(String retireUserSrvUrl) {
        this.retireUserSrvUrl = retireUserSrvUrl;
    }

    public String getGetUsersSrvUrl() {
        return getUsersSrvUrl;
    }

    public void setGetUsersSrvUrl(String getUsersSrvUrl) {
        this.getUsersSrvUrl = getUsersSrvUrl;
    }

    public String getGetUserSrvUrl() {
        return getUserSrvUrl;
    }

    public void setGetUserSrvUrl(String getUserSrvUrl) {
        this.getUserSrvUrl = getUserSrvUrl;
    }

    public String getGetLicensesSrvUrl() {
        return getLicensesSrvUrl;
    }

    public void setGetLicensesSrvUrl(String getLicensesSrvUrl) {
        this.getLicensesSrvUrl = getLicensesSrvUrl;
    }

    public String getGetVPPAssetsSrvUrl() {
        return getVPPAssetsSrvUrl;
    }

    public void setGetVPPAssetsSrvUrl(String getVPPAssetsSrvUrl) {
        this.getVPPAssetsSrvUrl = getVPPAssetsSrvUrl;
    }

    public String getManageVPPLicensesByAdamIdSrvUrl() {
        return manageVPPLicensesByAdamIdSrvUrl;
    }

    public void setManageVPPLicensesByAdamIdSrvUrl(String manageVPPLicensesByAdamIdSrvUrl) {
        this.manageVPPLicensesByAdamIdSrvUrl = manageVPPLicensesByAdamIdSrvUrl;
    }

    public int getMaxBatchAssociateLicenseCount() {
        return maxBatchAssociateLicenseCount;
    }

    public void setMaxBatchAssociateLicenseCount(int maxBatchAssociateLicenseCount) {
        this.maxBatchAssociateLicenseCount = maxBatchAssociateLicenseCount;
    }

    public int getMaxBatchDisassociateLicenseCount() {
        return maxBatchDisassociateLicenseCount;
    }

    public void setMaxBatchDisassociateLicenseCount(int maxBatchDisassociateLicenseCount) {
        this.maxBatchDisassociateLicenseCount = maxBatchDisassociateLicenseCount;
    }

    public List<ErrorCode> getErrorCodes() {
        return errorCodes;
    }

    public void setErrorCodes(List<ErrorCode> errorCodes) {
        this.errorCodes = errorCodes;
    }
}
