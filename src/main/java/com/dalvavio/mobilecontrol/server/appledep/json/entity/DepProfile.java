package com.dalvavio.mobilecontrol.server.appledep.json.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Class used by Jackson object mapper for serialization.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DepProfile {

  /**
   * Prefix for customer messages
   */
  public static final String MESSAGE_KEY = "user_settings_apple_dep_profile_tab_setupItems_";
  /**
   * Setup item options
   */
  public static final String SETUP_ITEM_RESTORE = "Restore";
  /**
   * Appending one of these values to MESSAGE_KEY gives a message key, for example MESSAGE_KEY +
   * "Siri" ends in "_setupItems_Siri".
   */
  public static final String SETUP_ITEM_ANDROID = "Android";
  public static final String SETUP_ITEM_APPLEID = "AppleID";
  public static final String SETUP_ITEM_PAYMENT = "Payment";
  public static final String SETUP_ITEM_BIOMETRIC = "Biometric";
  public static final String SETUP_ITEM_DIAGNOSTICS = "Diagnostics";
  public static final String SETUP_ITEM_LOCATION = "Location";
  public static final String SETUP_ITEM_PASSCODE = "Passcode";
  public static final String SETUP_ITEM_SIRI = "Siri";
  public static final String SETUP_ITEM_TOS = "TOS";
  public static final String SETUP_ITEM_ZOOM = "Zoom";

  /**
   * Unique identifier of this profile
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("profile_uuid")
  private String profileUUID;

  /**
   * Customer-specific profile name.
   */
  @JsonProperty("profile_name")
  private String profileName;

  /**
   * MDM server’s URL that the devices are paired to
   */
  private String url;

  /**
   * Controls pairing, default: false
   */
  @JsonProperty("allow_pairing")
  private boolean allowPairing;

  /**
   * Controls whether the device is supervised, default: false
   */
  @JsonProperty("is_supervised")
  private boolean supervised;

  /**
   * Controls whether MDM enrollment occurs during Setup Assistant
   */
  @JsonProperty("is_mandatory")
  private boolean mandatory;

  /**
   * Controls whether the device waits until the “Device Configured” state for completion of the MDM installation, default: false
   */
  @JsonProperty("await_device_configured")
  private boolean awaitDeviceConfigured;

  /**
   * Controls whether the user can remove the MDM enrollment
   */
  @JsonProperty("is_mdm_removable")
  private boolean mdmRemovable;

  /**
   * Support phone number to display
   */
  @JsonProperty("support_phone_number")
  private String supportPhoneNumber;

  /**
   * Support email address to display
   */
  @JsonProperty("support_email_address")
  private String supportEmailAddress;

  /**
   * Organization magic
   */
  @JsonProperty("org_magic")
  private String orgMagic;

  /**
   * Array of anchor certificates (in PEM format) used by the device before profile installation completes. Defines two-fold trust model
   */
  @JsonProperty("anchor_certs")
  private List<String> anchorCerts;

  /**
   * Array of supervising host certificates (in PEM format) used by the device after profile installation. For example, bytes required to create an SecCertificateRef or NSData. Defines two-fold trust model
   */
  @JsonProperty("supervising_host_certs")
  private List<String> supervisingHostCerts;

  /**
   * Array of strings that denote setup items to skip
   */
  @JsonProperty("skip_setup_items")
  private List<String> skipSetupItems;

  /**
   * This value is exposed to the user while a device is being supervised
   */
  @JsonProperty("department")
  private String department;

  /**
   * Device serial numbers
   */
  private List<String> devices;

  /**
   * Constructor
   */
  public DepProfile() {

  }

  /**
   * This constructor creates devices, anchorCerts and supervisingHostCerts as empty lists, so they
   * serialize as []. skipSetupItems and department stay null and are written as null. profileUUID
   * stays null and is left out of the JSON because of NON_NULL. The no-arg constructor leaves
   * every list null.
   */
  public DepProfile(String profileName, String url, boolean isMdmRemovable, String orgMagic) {
    this.profileName = profileName;
    this.url = url;
    this.mdmRemovable = isMdmRemovable;
    this.orgMagic = orgMagic;

    this.devices = new ArrayList<>();
    this.anchorCerts = new ArrayList<>();
    this.supervisingHostCerts = new ArrayList<>();
  }

  /**
   * Add serial number in an easy way
   * 
   * @param serialNumber device serial number
   */
  public void addDeviceSerialNumber(String serialNumber) {
    // The list is created on demand, because the no-arg constructor and setDevices(null) leave it
    // null. Duplicate and null serial numbers are added without any check.
    if (this.devices == null) {
      this.devices = new ArrayList<>();
    }
    this.devices.add(serialNumber);
  }

  /**
   * Add AnchorCert in an easy way
   * 
   * @param anchorCert anchor certificate
   */
  public void addAnchorCert(String anchorCert) {
    // The list may be null after the no-arg constructor, deserialization without anchor_certs, or
    // setAnchorCerts(null).
    if (this.anchorCerts == null) {
      this.anchorCerts = new ArrayList<>();
    }

    this.anchorCerts.add(anchorCert);
  }

  /**
   * Add supervisingHostCert in an easy way
   * 
   * @param supervisingHostCert supervising host certificate
   */
  public void addSupervisingHostCert(String supervisingHostCert) {
    // The list may be null after the no-arg constructor or setSupervisingHostCerts(null), so it is
    // created here before the first add.
    if (this.supervisingHostCerts == null) {
      this.supervisingHostCerts = new ArrayList<>();
    }

    this.supervisingHostCerts.add(supervisingHostCert);
  }

  /**
   * Every field is included, with the full certificate and device lists, so the output grows with
   * their size.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("DepProfile [profileUUID=");
    builder.append(profileUUID);
    builder.append(", profileName=");
    builder.append(profileName);
    builder.append(", url=");
    builder.append(url);
    builder.append(", allowPairing=");
    builder.append(allowPairing);
    builder.append(", supervised=");
    builder.append(supervised);
    builder.append(", mandatory=");
    builder.append(mandatory);
    builder.append(", awaitDeviceConfigured=");
    builder.append(awaitDeviceConfigured);
    builder.append(", mdmRemovable=");
    builder.append(mdmRemovable);
    builder.append(", supportPhoneNumber=");
    builder.append(supportPhoneNumber);
    builder.append(", supportEmailAddress=");
    builder.append(supportEmailAddress);
    builder.append(", orgMagic=");
    builder.append(orgMagic);
    builder.append(", anchorCerts=");
    builder.append(anchorCerts);
    builder.append(", supervisingHostCerts=");
    builder.append(supervisingHostCerts);
    builder.append(", skipSetupItems=");
    builder.append(skipSetupItems);
    builder.append(", department=");
    builder.append(department);
    builder.append(", devices=");
    builder.append(devices);
    builder.append("]");
    return builder.toString();
  }

  public String getProfileName() {
    return profileName;
  }

  public String getUrl() {
    return url;
  }

  /**
   * Primitive booleans default to false when the property is absent, and they are always written,
   * never omitted.
   */
  public boolean isAllowPairing() {
    return allowPairing;
  }

  public boolean isSupervised() {
    return supervised;
  }

  public boolean isMandatory() {
    return mandatory;
  }

  public boolean isAwaitDeviceConfigured() {
    return awaitDeviceConfigured;
  }

  public boolean isMdmRemovable() {
    return mdmRemovable;
  }

  public String getSupportPhoneNumber() {
    return supportPhoneNumber;
  }

  public String getSupportEmailAddress() {
    return supportEmailAddress;
  }

  public String getOrgMagic() {
    return orgMagic;
  }

  public List<String> getAnchorCerts() {
    return anchorCerts;
  }

  public List<String> getSupervisingHostCerts() {
    return supervisingHostCerts;
  }

  public List<String> getSkipSetupItems() {
    return skipSetupItems;
  }

  public String getDepartment() {
    return department;
  }

  public List<String> getDevices() {
    return devices;
  }

  public void setAllowPairing(boolean allowPairing) {
    this.allowPairing = allowPairing;
  }

  public void setSupervised(boolean supervised) {
    this.supervised = supervised;
  }

  public void setMandatory(boolean mandatory) {
    this.mandatory = mandatory;
  }

  public void setAwaitDeviceConfigured(boolean awaitDeviceConfigured) {
    this.awaitDeviceConfigured = awaitDeviceConfigured;
  }

  public void setSupportPhoneNumber(String supportPhoneNumber) {
    this.supportPhoneNumber = supportPhoneNumber;
  }

  public void setSupportEmailAddress(String supportEmailAddress) {
    this.supportEmailAddress = supportEmailAddress;
  }

  /**
   * The given list is stored itself, not copied. Later addAnchorCert calls modify the caller's
   * list and throw if that list is unmodifiable.
   */
  public void setAnchorCerts(List<String> anchorCerts) {
    this.anchorCerts = anchorCerts;
  }

  /**
   * The list is stored without copying, so addSupervisingHostCert appends to the caller's list.
   */
  public void setSupervisingHostCerts(List<String> supervisingHostCerts) {
    this.supervisingHostCerts = supervisingHostCerts;
  }

  public void setSkipSetupItems(List<String> skipSetupItems) {
    this.skipSetupItems = skipSetupItems;
  }

  public void setDepartment(String department) {
    this.department = department;
  }

  public String getProfileUUID() {
    return profileUUID;
  }

  public void setMdmRemovable(boolean mdmRemovable) {
    this.mdmRemovable = mdmRemovable;
  }

  public void setProfileName(String profileName) {
    this.profileName = profileName;
  }

  public void setProfileUUID(String profileUUID) {
    this.profileUUID = profileUUID;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setOrgMagic(String orgMagic) {
    this.orgMagic = orgMagic;
  }

  /**
   * The caller's list is stored as-is. addDeviceSerialNumber appends to it, and it throws if that
   * list is unmodifiable.
   */
  public void setDevices(List<String> devices) {
    this.devices = devices;
  }

}
