package com.dalvavio.mobilecontrol.server.ldap;

/** 
 * Constants needed for LDAP access.
 */
public class LdapConstants {
/**
 * Prefix for ldap-entries.
 */
   public static final String DN_PREFIX_1 = "uid=";
/**
 * Prefix for ldap-entries.
 */
   public static final String DN_PREFIX_2 = "cn=";
   /**
    * Field sAMAccountName for ActiveDirectory.
    */
   public static final String SAMACCOUNTNAME_FIELD = "sAMAccountName";
   /**
    * Field userPrincipalName for ActiveDirectory.
    */
   public static final String USERPRINCIPALNAME_FIELD = "userPrincipalName";
   /**
    * username in the form <domain>\\<username>.
    */
   public static final String NETBIOS_REGEX = ".*\\\\.*";
   /**
    * username in the form <user>@<domain>.
    */
   public static final String DNS_REGEX = ".*@.*";

   /**
    * Private Constructor to avoid instantiation.
    */
   private LdapConstants() { }
}
