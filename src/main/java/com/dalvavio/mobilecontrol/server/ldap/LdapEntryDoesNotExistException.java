/*
 * Signals that an entry to be edited does not exist. It is a checked subclass of
 * LdapModifyException, so any handler for that parent also catches it. Every constructor only
 * forwards to the parent.
 */
package com.dalvavio.mobilecontrol.server.ldap;

/** 
 * Exception indicating that an LDAP Entry to edit does not exist.
 */

public class LdapEntryDoesNotExistException extends LdapModifyException {
   /** Default serial version UID */
   private static final long serialVersionUID = 641491812326070134L;

   /**
    * Standard Constructor.
    */
   public LdapEntryDoesNotExistException() {
      super();
   }

   /**
    * Constructor with parameters.
    * @param message Message to log 
    * @param cause Originating Exception that caused this one to be thrown
    */
   public LdapEntryDoesNotExistException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructor with parameters.
    * @param message Message to log 
    */
   public LdapEntryDoesNotExistException(String message) {
      super(message);
   }

   /**
    * Constructor with parameters.
    * @param cause Originating Exception that caused this one to be thrown
    */
   public LdapEntryDoesNotExistException(Throwable cause) {
      super(cause);
   }

   /**
    * Always returns false, whatever message or cause the instance holds; the parent class declares
    * no such method.
    */
   protected boolean shallBeSentViaMail() {
      return false;
   }   
}
