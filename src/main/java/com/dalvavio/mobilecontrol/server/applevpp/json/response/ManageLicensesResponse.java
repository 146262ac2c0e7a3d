/*
 * Holds the parsed JSON answer to a license manage call: lists of ManageLicenseResult for
 * associations and disassociations, plus the status and error fields it inherits from Response.
 */
package com.dalvavio.mobilecontrol.server.applevpp.json.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.applevpp.json.entities.ManageLicenseResult;

import java.util.List;

/**
 * JSON properties with no matching field are skipped, so mapping does not fail on them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ManageLicensesResponse extends Response {

  private List<ManageLicenseResult> associations;
  private List<ManageLicenseResult> disassociations;

  /**
   * Prints both lists through their own toString, or "null" when a list is unset, and leaves out
   * status and errorNumber.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Apple VPP ManageLicensesResponse ["); //$NON-NLS-1$
    sb.append(", associations=" + this.associations); //$NON-NLS-1$
    sb.append(", disassociations=" + this.disassociations); //$NON-NLS-1$
    sb.append("]"); //$NON-NLS-1$
    return sb.toString();
  }

  public List<ManageLicenseResult> getAssociations() {
    return associations;
  }

  public List<ManageLicenseResult> getDisassociations() {
    return disassociations;
  }

  public void setDisassociations(List<ManageLicenseResult> disassociations) {
    this.disassociations = disassociations;
  }

  public void setAssociations(List<ManageLicenseResult> associations) {
    this.associations = associations;
  }
}
