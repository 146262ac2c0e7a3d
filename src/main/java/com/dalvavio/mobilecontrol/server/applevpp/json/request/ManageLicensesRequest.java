/*
 * Builds the request that associates and disassociates licenses for one adamId. The constructor
 * copies each input list into exactly one field, chosen by its type: association by client user id
 * or serial number, and disassociation by client user id, serial number or license id. Fields that
 * are not chosen stay null, and the class has no setters, so after construction its values are
 * read through the getters, toString or serialization.
 */
package com.dalvavio.mobilecontrol.server.applevpp.json.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.applevpp.json.AssociationType;
import com.dalvavio.mobilecontrol.server.applevpp.json.DisassociationType;

import java.util.ArrayList;
import java.util.List;

/** Request object for manageVPPLicensesByAdamId request.
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ManageLicensesRequest extends Request {
    private String adamIdStr;
    private String pricingParam;
    /**
     * After the full constructor, at most one of the two associate lists and at most one of the
     * three disassociate lists is non-null.
     */
    private List<String> associateClientUserIdStrs;
    private List<String> associateSerialNumbers;

    private List<String> disassociateLicenseIdStrs;
    private List<String> disassociateSerialNumbers;
    private List<String> disassociateClientUserIdStrs;
    
    public ManageLicensesRequest() {
        
    }
    
    /**
     * Both type arguments must be non-null, because switching on a null enum throws
     * NullPointerException. The list for each chosen branch must also be non-null, because addAll
     * rejects null.
     */
    public ManageLicensesRequest(String sToken, String adamId, String pricingParam, 
            AssociationType associationType, DisassociationType disassociationType, 
            List<String> associateList, List<String> disassociateList) {
        super(sToken, null, null);
        adamIdStr = adamId;
        this.pricingParam = pricingParam;
        // Example: SERIAL_NUMBER with ["A","B"] sets associateSerialNumbers to a new list [A, B]
        // and leaves associateClientUserIdStrs null. A constant not listed here falls to default
        // and leaves both lists null.
        switch (associationType) {
        case CLIENT_USER_ID_STR:
            // Copying into a new ArrayList keeps later changes to the caller's list out of this
            // request.
            associateClientUserIdStrs = new ArrayList<String>();
            associateClientUserIdStrs.addAll(associateList);
            break;
        case SERIAL_NUMBER:
            associateSerialNumbers = new ArrayList<String>();
            associateSerialNumbers.addAll(associateList);
            break;
        default:
            break;
        }
        // This choice is made independently of the association switch, so one request can add
        // licenses by serial number and remove them by license id at the same time.
        switch (disassociationType) {
        case CLIENT_USER_ID_STR:
            disassociateClientUserIdStrs = new ArrayList<String>();
            disassociateClientUserIdStrs.addAll(disassociateList);
            break;
            
        case SERIAL_NUMBER:
            disassociateSerialNumbers = new ArrayList<String>();
            disassociateSerialNumbers.addAll(disassociateList);
            break;
        case LICENSE_ID:
            disassociateLicenseIdStrs = new ArrayList<String>();
            disassociateLicenseIdStrs.addAll(disassociateList);
            break;
            
        default:
            break;
        }
    }
    

    /**
     * Prints all seven fields, showing null for those the constructor did not choose.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Apple VPP ManageLicensesRequest [");
        sb.append(", adamIdStr=").append(adamIdStr);
        sb.append(", pricingParam=").append(pricingParam);
        sb.append(", associateClientUserIdStrs=").append(associateClientUserIdStrs);
        sb.append(", associateSerialNumbers=").append(associateSerialNumbers);
        sb.append(", disassociateLicenseIdStrs=").append(disassociateLicenseIdStrs);
        sb.append(", disassociateSerialNumbers=").append(disassociateSerialNumbers);
        sb.append(", disassociateClientUserIdStrs=").append(disassociateClientUserIdStrs);
        sb.append("]");

        return sb.toString();
    }

    public String getAdamIdStr() {
        return adamIdStr;
    }

    public String getPricingParam() {
        return pricingParam;
    }

    public List<String> getAssociateClientUserIdStrs() {
        return associateClientUserIdStrs;
    }

    public List<String> getAssociateSerialNumbers() {
        return associateSerialNumbers;
    }

    public List<String> getDisassociateLicenseIdStrs() {
        return disassociateLicenseIdStrs;
    }

    public List<String> getDisassociateSerialNumbers() {
        return disassociateSerialNumbers;
    }

    public List<String> getDisassociateClientUserIdStrs() {
        return disassociateClientUserIdStrs;
    }
}
