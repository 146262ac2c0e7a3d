/*
 * Signals that an entry to be added already exists. It is a checked subclass of
 * LdapModifyException, so any handler for that parent also catches it. Every constructor only
 * forwards to the parent.
 */
package com.dalvavio.mobilecontrol.server.ldap;

/** 
 * Exception indicating that an LDAP Entry to add already exists.
 */

public class LdapEntryAlreadyExistsException extends LdapModifyException {
   /** Default serial version UID */
   private static final long serialVersionUID = 8871749664542485908L;

   /**
    * Standard Constructor.
    */
   public LdapEntryAlreadyExistsException() {
      super();
   }

   /**
    * Constructor with parameters.
    * @param message Message to log 
    * @param cause Originating Exception that caused this one to be thrown
    */
   public LdapEntryAlreadyExistsException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructor with parameters.
    * @param message Message to log 
    */
   public LdapEntryAlreadyExistsException(String message) {
      super(message);
   }

   /**
    * Constructor with parameters.
    * @param cause Originating Exception that caused this one to be thrown
    */
   public LdapEntryAlreadyExistsException(Throwable cause) {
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
