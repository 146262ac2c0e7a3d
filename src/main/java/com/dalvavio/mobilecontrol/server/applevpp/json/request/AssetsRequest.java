/*
 * Request for listing assets; it adds a flag saying whether license counts are wanted on top of
 * the token fields in Request.
 */
package com.dalvavio.mobilecontrol.server.applevpp.json.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Request object for getVPPAssets request.
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetsRequest extends Request {
    private boolean includeLicenseCounts;
    
    public AssetsRequest() {}
    
    /**
     * Passes only the service token and the batch token up to Request, leaving sinceModifiedToken
     * null.
     */
    public AssetsRequest(String sToken, boolean includeLicenseCounts, String batchToken) {
        super(sToken, batchToken, null);
        this.includeLicenseCounts = includeLicenseCounts;
    }
    
    /**
     * Prints only the flag; the inherited tokens are left out of the text.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Apple VPP AssetsRequest [");
        sb.append(", includeLicenseCounts=").append(includeLicenseCounts);
        sb.append("]");

        return sb.toString();
    }

    public boolean isIncludeLicenseCounts() {
        return includeLicenseCounts;
    }
}
