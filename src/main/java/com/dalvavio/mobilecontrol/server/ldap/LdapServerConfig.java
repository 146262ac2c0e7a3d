/*
 * Holds the settings for one directory server: primary and backup URLs, search base, lookup
 * account, the group name, alternative identifier and login fields, the attribute names to read,
 * and the server type. It is a mutable bean that callers fill through the package-private
 * constructor or the setters. isCorrectlyConfigured tests whether the minimum required data is
 * present. toString renders every setting on one line for logging, with the lookup password
 * masked.
 */
package com.dalvavio.mobilecontrol.server.ldap;

public class LdapServerConfig {
   /**
    * Public token string; nothing in this class substitutes it.
    */
   public static final String SSP_LOGIN_USER_NAME_REPLACEMENT = "%_USER_%";
   
   private String displayName;
   private String primaryUrl;
   /**
    * Optional; isCorrectlyConfigured never checks it.
    */
   private String backupUrl;
   private String lookupSearchBase;
   /**
    * isCorrectlyConfigured requires a non-empty lookup user.
    */
   private String lookupUser;
   /**
    * May be null or empty without failing isCorrectlyConfigured.
    */
   private String lookupPassword;
   private String sspLoginGroup;
   private String alternativeGUID;
   private String alternativeLoginField;
   /**
    * These four hold attribute names to read from the server, not user values. They stay null
    * until a setter assigns them.
    */
   private String fieldUsername;
   private String fieldEmailAddress;
   private String fieldFirstName;
   private String fieldLastName;
   /**
    * Starts as Unknown, so getType returns null only if null was passed to setType or to the
    * constructor.
    */
   private LdapServerType type = LdapServerType.Unknown;
   
   /**
    * Default constructor.
    */
   public LdapServerConfig() { }
   
   /**
    * Constructor with parameters.
    * @param serverId
    * @param customerId 
    * @param displayName
    * @param searchBase
    * @param primaryUrl
    * @param backupUrl 
    * @param lookupUser
    * @param lookupPassword 
    * @param type 
    */
   LdapServerConfig(final Integer serverId, Integer customerId, String displayName, String searchBase, 
      String primaryUrl, String backupUrl, String lookupUser, String lookupPassword, 
      LdapServerType type) {
      // Runs the empty default constructor. Field initializers, including type = Unknown, already
      // apply, and the type argument below overwrites that default.
      this();
      // The group name, alternative GUID, alternative login field and the four attribute-name
      // fields are not set here and stay null.
      this.lookupSearchBase = searchBase;
      this.displayName = displayName;
      this.primaryUrl = primaryUrl;
      this.backupUrl = backupUrl;
      this.lookupUser = lookupUser;
      this.lookupPassword = lookupPassword;
      this.type = type;
   }

   /**
    * Gets displayed name.
    */ 
   public String getDisplayName() {
      return displayName;
   }

   public void setDisplayName(String displayName) {
      this.displayName = displayName;
   }

   public String getLookupSearchBase() {
      return lookupSearchBase;
   }

   public void setLookupSearchBase(String searchBase) {
      this.lookupSearchBase = searchBase;
   }

   public String getPrimaryUrl() {
      return primaryUrl;
   }

   public void setPrimaryUrl(String primaryUrl) {
      this.primaryUrl = primaryUrl;
   }

   public String getBackupUrl() {
      return backupUrl;
   }

   public void setBackupUrl(String backupUrl) {
      this.backupUrl = backupUrl;
   }

   public String getLookupUser() {
      return lookupUser;
   }

   public void setLookupUser(String lookupUser) {
      this.lookupUser = lookupUser;
   }

   public String getLookupPassword() {
      return lookupPassword;
   }

   public void setLookupPassword(String lookupPassword) {
      this.lookupPassword = lookupPassword;
   }

   public String getSspLoginGroup() {
      return sspLoginGroup;
   }

   public void setSspLoginGroup(String sspLoginGroup) {
      this.sspLoginGroup = sspLoginGroup;
   }

   public String getAlternativeGUID() {
      return alternativeGUID;
   }

   public void setAlternativeGUID(String alternativeGUID) {
      this.alternativeGUID = alternativeGUID;
   }

   public String getAlternativeLoginField() {
      return alternativeLoginField;
   }

   public void setAlternativeLoginField(String alternativeLoginField) {
      this.alternativeLoginField = alternativeLoginField;
   }

   public LdapServerType getType() {
      return type;
   }

   public void setType(LdapServerType type) {
      this.type = type;
   }

   /** {@inheritDoc} */
   public String toString() {
      StringBuilder sb = new StringBuilder();
      // Null settings print as "null" through string concatenation.
      sb.append("Display name: " + getDisplayName());
      sb.append(", Ldap type: " + getType());
      sb.append(", Primary url: " + getPrimaryUrl());
      sb.append(", Backup url: " + getBackupUrl());
      sb.append(", Search base: " + getLookupSearchBase());
      sb.append(", Lookup user: " + getLookupUser());
      // Null prints "null"; any other value, even an empty string, prints "******", so neither the
      // content nor the length of the password shows.
      sb.append(", Lookup password: " + (getLookupPassword() == null ? "null" : "******"));
      sb.append(", SSP login group: " + getSspLoginGroup());
      sb.append(", Alternative GUID: " + getAlternativeGUID());
      sb.append(", Alternative login field: " + getAlternativeLoginField());
      sb.append(", Username field: " + getFieldUsername());
      sb.append(", E-mail field: " + getFieldEmailAddress());
      sb.append(", First name field: " + getFieldFirstName());
      sb.append(", Last name field: " + getFieldLastName());
      return sb.toString();
   }

   /**
    * Check if configuration has name, url and a lookup username. Password may be empty.
    * @return true if entry has the required data.
    */
   public boolean isCorrectlyConfigured() {
      // Only the primary URL, display name and lookup user are required, each non-null and longer
      // than zero characters. A value made only of spaces, such as " ", has length 1 and passes.
      if (getPrimaryUrl() == null || getPrimaryUrl().length() <= 0) {
         return false;
      }
      if (getDisplayName() == null || getDisplayName().length() <= 0) {
         return false;
      }
      if (getLookupUser() == null || getLookupUser().length() <= 0) {
         return false;
      }
      // The backup URL, search base, password and all field names are never checked, so they may
      // be null.
      return true;
   }

   /**
    * @return field name for username
    */
   public String getFieldUsername() {
      return fieldUsername;
   }

   /**
    * @param fieldUsername field name for username
    */
   public void setFieldUsername(String fieldUsername) {
      this.fieldUsername = fieldUsername;
   }

   /**
    * @return field name for e-mail address
    */
   public String getFieldEmailAddress() {
      return fieldEmailAddress;
   }

   /**
    * @param fieldEmailAdress field name for e-mail address
    */
   public void setFieldEmailAddress(String fieldEmailAdress) {
      this.fieldEmailAddress = fieldEmailAdress;
   }

   /**
    * @return field name for user's first name
    */
   public String getFieldFirstName() {
      return fieldFirstName;
   }

   /**
    * @param fieldFirstName field name for user's first name
    */
   public void setFieldFirstName(String fieldFirstName) {
      this.fieldFirstName = fieldFirstName;
   }

   /**
    * @return field name for user's last name
    */
   public String getFieldLastName() {
      return fieldLastName;
   }

   /**
    * @param fieldLastName field name for user's last name
    */
   public void setFieldLastName(String fieldLastName) {
      this.fieldLastName = fieldLastName;
   }

}
