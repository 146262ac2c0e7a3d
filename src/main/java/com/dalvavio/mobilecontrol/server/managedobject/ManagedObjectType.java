package com.dalvavio.mobilecontrol.server.managedobject;

/**
 * <p>Defines the type of {@link ManagedObject}.</p>
 *
 */
public enum ManagedObjectType {
    /**
     * The lowercase names are the exact spellings returned by name() and accepted by valueOf().
     */
    app, iosProfile, androidProfile, winphoneProfile, taskbundle, managedDocument, windesktopProfile;

}
