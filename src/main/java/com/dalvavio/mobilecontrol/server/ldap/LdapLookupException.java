/*
 * Checked exception for failures while looking up directory entries. It extends Exception
 * directly, not LdapModifyException, so handlers for modify errors do not catch it.
 */
package com.dalvavio.mobilecontrol.server.ldap;

/**
 * Exception happened during LDAP lookup.
 */

public class LdapLookupException extends Exception {
   /** Default serial version UID */
   private static final long serialVersionUID = -2488196750930297438L;

   /**
    * Standard Constructor.
    */
   public LdapLookupException() {
      super();
   }

   /**
    * Constructor with parameters.
    * @param message Message to log 
    * @param cause Originating Exception that caused this one to be thrown
    */
   public LdapLookupException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructor with parameters.
    * @param message Message to log 
    */
   public LdapLookupException(String message) {
      super(message);
   }

   /**
    * Constructor with parameters.
    * @param cause Originating Exception that caused this one to be thrown
    */
   public LdapLookupException(Throwable cause) {
      // Throwable sets the message to the cause's toString, or to null when the cause is null.
      super(cause);
   }
}
