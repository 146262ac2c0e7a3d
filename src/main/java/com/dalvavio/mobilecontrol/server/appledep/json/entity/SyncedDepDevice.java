package com.dalvavio.mobilecontrol.server.appledep.json.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 
 * Class used by Jackson object mapper for synced DEP devices.
 *
 */
public class SyncedDepDevice extends DepDevice {

  /**
   * Operation types
   */
  public static final String OP_TYPE_ADDED = "added";
  /**
   * Compare opType with these values. Being a String, it accepts any value the JSON holds.
   */
  public static final String OP_TYPE_MODIFIED = "modified";
  public static final String OP_TYPE_DELETED = "deleted";

  /**
   * Whether the device record was added, modified or deleted
   */
  @JsonProperty("op_type")
  private String opType;

  /**
   * Date the last operation occurred
   */
  @JsonProperty("op_date")
  private String opDate;

  /**
   * The date stays the raw JSON string, and nothing parses it here.
   */
  public String getOpDate() {
    return opDate;
  }

  public String getOpType() {
    return opType;
  }

}
