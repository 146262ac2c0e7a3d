/*
 * Directory server kinds a configuration can name; LdapServerConfig defaults to Unknown.
 */
package com.dalvavio.mobilecontrol.server.ldap;

/**
 * LDAP server types.
 */
public enum LdapServerType {
   ActiveDirectory,
   Domino,
   eDirectory,
   RedHatDirectory,
   Zimbra,
   Unknown;
}
