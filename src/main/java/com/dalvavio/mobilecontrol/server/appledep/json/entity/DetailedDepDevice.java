package com.dalvavio.mobilecontrol.server.appledep.json.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * DepDevice DTO that contains additional details returned by Apples DEP Webservice.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DetailedDepDevice extends DepDevice {

  /**
   * DEP response status
   */
  public static final String RESPONSE_STATUS_SUCCESS = "SUCCESS";
  /**
   * Compare responseStatus with these values using equals. The field is a plain String, so any
   * other status is kept unchanged, and it is null when absent.
   */
  public static final String RESPONSE_STATUS_NOT_FOUND = "NOT_FOUND";

  /**
   * DEP device family
   */
  public static final String DEVICE_FAMILY_IPHONE = "iPhone";
  /**
   * Possible deviceFamily values. A family not listed here is still deserialized unchanged,
   * because the field is a plain String.
   */
  public static final String DEVICE_FAMILY_IPAD = "iPad";
  public static final String DEVICE_FAMILY_IPOD = "iPod";
  public static final String DEVICE_FAMILY_MAC = "Mac";

  /**
   * response status for this device
   */
  @JsonProperty("response_status")
  private String responseStatus;

  /**
   * operating system
   */
  private String os;

  /**
   * the device family this device belongs to
   */
  @JsonProperty("device_family")
  private String deviceFamily;

  public String getResponseStatus() {
    return responseStatus;
  }

  public String getOs() {
    return os;
  }

  public String getDeviceFamily() {
    return deviceFamily;
  }

  public void setResponseStatus(String responseStatus) {
    this.responseStatus = responseStatus;
  }

  public void setOs(String os) {
    this.os = os;
  }

  public void setDeviceFamily(String deviceFamily) {
    this.deviceFamily = deviceFamily;
  }
}
