/*
 * Plain holder of up to six search values for an LDAP person lookup. It builds no filter itself;
 * it only carries the values through getters and setters and renders them as log text.
 */
package com.dalvavio.mobilecontrol.server.ldap;

/**
 * Values to search LDAP person entries for. Each value that is set narrows the search; empty
 * values are left out of the filter.
 */

public class LdapLookupSearchFilter {
/**
 * common name (CN) to search for.
 */
   private String commonName;
/**
 * sAMAccountName (ActiveDirectory) to search for.
 */
   private String sAMAccountName;
/**
 * e-mail address, matched against the configured e-mail field.
 */
   private String emailAddress;
/**
 * first name, matched against the configured first name field.
 */
   private String firstName;
/**
 * last name, matched against the configured last name field.
 */
   private String lastName;
/**
 * username, matched against the configured username field.
 */
   private String username;

   public String getCommonName() {
      return commonName;
   }

   /**
    * Setters store values as given, without trimming or checking, so whitespace or null passes
    * through unchanged.
    */
   public void setCommonName(String commonName) {
      this.commonName = commonName;
   }

   /**
    * Because the getter is spelled getSAMAccountName, JavaBeans introspection names the property
    * SAMAccountName, keeping both leading capitals.
    */
   public String getSAMAccountName() {
      return sAMAccountName;
   }

   public void setSAMAccountName(String sAMAccountName) {
      this.sAMAccountName = sAMAccountName;
   }

   public String getEmailAddress() {
      return emailAddress;
   }

   public void setEmailAddress(String emailAddress) {
      this.emailAddress = emailAddress;
   }

   public String getFirstName() {
      return firstName;
   }

   public void setFirstName(String firstName) {
      this.firstName = firstName;
   }

   public String getLastName() {
      return lastName;
   }

   public void setLastName(String lastName) {
      this.lastName = lastName;
   }

   public String getUsername() {
      return username;
   }

   public void setUsername(String username) {
      this.username = username;
   }

   /** {@inheritDoc} */
   public String toString() {
      // Prints all six values in a fixed order, so an unset value shows as the word null and an
      // empty one shows as nothing, for example "Common name: null, sAMAccountName: ...".
      StringBuilder sb = new StringBuilder();
      sb.append("Common name: " + getCommonName());
      sb.append(", sAMAccountName: " + getSAMAccountName());
      sb.append(", E-mail address: " + getEmailAddress());
      sb.append(", First name: " + getFirstName());
      sb.append(", Last name: " + getLastName());
      sb.append(", Username: " + getUsername());
      return sb.toString();
   }
}
