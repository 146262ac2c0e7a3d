/*
 * Carries the attributes found for one directory entry: identifiers, names, contact data and the
 * groups it belongs to. The identifier, name and group fields can only be set from this package
 * through package-private setters, while email, phone number, username, first and last name have
 * public setters. Group names are kept in a set, so repeats collapse, insertion order is lost, and
 * readers get a copy. toString joins most fields into one line for logging.
 */
package com.dalvavio.mobilecontrol.server.ldap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * LDAP lookup result.
 */

public class LdapLookupResult {
/**
 * guid as a string.
 */
   private String guid;
/**
 * common name of an entry.
 */
   private String commonName;
/**
 * distinguished name as a string.
 */
   private String distinguishedName;
/**
 * list of groups which this entry belongs to.
 */
   private Set<String> memberOfGroups = new HashSet<String>();
/**
 * e-mail address of entry.
 */
   private String email;
/**
 * guid field name as found on Ldap server.
 */
   private String fieldGuid;
/**
 * phonenumber of the user as saved in LDAP.
 */
   private String phonenumber;
/**
 * userid as used for login.
 */
   private String username;
/**
 * firstname of user as saved in LDAP.
 */
   private String firstname;
/**
 * lastname (surename) of user as saved in LDAP.
 */
   private String lastName;

/**
    * @return guid Ldap unique identifier string
    */
   public String getGuid() {
      return guid;
   }

/** 
    * @param guid Ldap unique identifier string
    */
   void setGuid(String guid) {
      this.guid = guid;
   }

   /**
    * Get LDAP common name.
    * @return Common name 
    */
   public String getCommonName() {
      return commonName;
   }

   /**
    * Set common name.
    * @param commonName Common name
    */
   void setCommonName(String commonName) {
      this.commonName = commonName;
   }

   /**
    * Get LDAP distinguished name.
    * @return Distinguished name 
    */
   public String getDistinguishedName() {
      return distinguishedName;
   }

   /**
    * Set LDAP distinguished name.
    * @param distinguishedName Distinguished name
    */
   void setDistinguishedName(String distinguishedName) {
      this.distinguishedName = distinguishedName;
   }

   /**
    * Get LDAP memberOf fields.
    * @return Memberof fields in a list. 
    */
   public List<String> getMemberOfGroups() {
      // Builds a new ArrayList on every call, so changes to the returned list never reach the set.
      // Its order is the HashSet's iteration order, not the order in which groups were added.
      return new ArrayList<String>(this.memberOfGroups);
   }

   /**
    * Adds LDAP field memberOf.
    * @param group String from memberOf field to add to list
    */
   void addMemberOfGroups(String group) {
      // Adding a name that is already present leaves the set unchanged, so a group added twice is
      // listed once.
      this.memberOfGroups.add(group);
   }

   /**
    * Get E-Mail address.
    * @return E-Mail address 
    */
   public String getEmail() {
      return email;
   }

   /**
    * Get guid field name.
    * @return guid field name 
    */
   public String getFieldGuid() {
      return fieldGuid;
   }
   
   /**
    * Set guid field name.
    * @param fieldGuid Guid field name 
    */
   void setFieldGuid(String fieldGuid) {
      // A null value shows as "default" in toString.
      this.fieldGuid = fieldGuid;
   }

   /**
    * Set e-Mail address.
    * @param email E-Mail address 
    */
   public void setEmail(String email) {
      this.email = email;
   }

   /** {@inheritDoc} */
   public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("GUID: " + getGuid());
      // A null field name prints "default"; any other value prints as it is, e.g. "objectGUID".
      sb.append(", GUID field: " + (this.getFieldGuid() != null ? this.getFieldGuid() : "default"));
      sb.append(", Common name: " + getCommonName());
      sb.append(", Distinguished name: " + getDistinguishedName());
      sb.append(", memberOf groups: [");
      // The copy from getMemberOfGroups is never null, and an empty set prints "[]".
      if (getMemberOfGroups() != null) {
         Iterator<String> iter = getMemberOfGroups().iterator();
         while (iter.hasNext()) {
            String field = iter.next();
            sb.append(field);
            // The separator goes only between names: groups a and b give "[a, b]" in set order,
            // and a single group gives "[a]".
            if (iter.hasNext()) {
               sb.append(", ");
            }
         }
      }            
      sb.append("]");
      // No space follows this colon or the phone label, e.g. "Username:user1".
      sb.append(", Username:");
      sb.append(getUsername());
      sb.append(", Phonenumber:");
      sb.append(getPhonenumber());
      sb.append(", E-mail address: " + getEmail());
      
      return sb.toString();
   }

/**
 * @return phonenumber of user
 */
   public String getPhonenumber() {
      return phonenumber;
   }

/**
 * @param phonenumber phonenumber of user
 */
   public void setPhonenumber(String phonenumber) {
      this.phonenumber = phonenumber;
   }

/**
 * @return userid of user on remote ldap server
 */
   public String getUsername() {
      return username;
   }

/**
 * @param username userid of user on remote ldap server
 */
   public void setUsername(String username) {
      this.username = username;
   }

/**
 * @return first name of user as saved in ldap
 */
   public String getFirstname() {
      return firstname;
   }

/**
 * @param firstname first name of user as saved in ldap
 */
   public void setFirstname(String firstname) {
      this.firstname = firstname;
   }

/**
 * @return lastname (sure name) of user as saved in ldap
 */
   public String getLastName() {
      return lastName;
   }

/**
 * @param lastName lastname (sure name) of user as saved in ldap
 */
   public void setLastName(String lastName) {
      this.lastName = lastName;
   }
   
}
