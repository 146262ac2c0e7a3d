/*
 * Checked exception for failures while changing directory entries. It is the base of the
 * entry-exists and entry-missing exceptions, so catching it also covers both of them.
 */
package com.dalvavio.mobilecontrol.server.ldap;

/**
 * Exception happened during LDAP modify operation.
 */

public class LdapModifyException extends Exception {
   /** Default serial version UID */
   private static final long serialVersionUID = 516907447832488809L;

   /**
    * Standard Constructor.
    */
   public LdapModifyException() {
      super();
   }

   /**
    * Constructor with parameters.
    * @param message Message to log 
    * @param cause Originating Exception that caused this one to be thrown
    */
   public LdapModifyException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructor with parameters.
    * @param message Message to log 
    */
   public LdapModifyException(String message) {
      super(message);
   }

   /**
    * Constructor with parameters.
    * @param cause Originating Exception that caused this one to be thrown
    */
   public LdapModifyException(Throwable cause) {
      // Throwable sets the message to the cause's toString, or to null when the cause is null.
      super(cause);
   }
}
