/*
 * Holds the account details that Jackson reads from JSON. Each annotated field is filled from its
 * snake_case key, for example server_name into serverName, and keys with no matching field are
 * skipped. The class has no setters, so callers read the values through the getters.
 */
package com.dalvavio.mobilecontrol.server.appledep.json.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Class used by Jackson object mapper for deserialization of the account details.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountDetails {

  @JsonProperty("server_name")
  private String serverName;

  /**
   * Stays null when the JSON has no server_uuid key.
   */
  @JsonProperty("server_uuid")
  private String serverUUID;

  @JsonProperty("admin_id")
  private String adminId;

  @JsonProperty("facilitator_id")
  private String facilitatorId;

  @JsonProperty("org_name")
  private String orgName;

  @JsonProperty("org_email")
  private String orgEmail;

  @JsonProperty("org_phone")
  private String orgPhone;

  @JsonProperty("org_address")
  private String orgAddress;

  /**
   * Each getter returns the stored value as is, which is null for any key missing from the
   * response.
   */
  public String getServerName() {
    return serverName;
  }

  public String getServerUUID() {
    return serverUUID;
  }

  public String getAdminId() {
    return adminId;
  }

  public String getOrgName() {
    return orgName;
  }

  public String getOrgEmail() {
    return orgEmail;
  }

  public String getOrgPhone() {
    return orgPhone;
  }

  public String getOrgAddress() {
    return orgAddress;
  }

  public String getFacilitatorId() {
    return facilitatorId;
  }
}
