/*
 * Lists one file kind and one link kind for each of the three platforms, six values in all.
 */
package com.dalvavio.mobilecontrol.server.managedobject.app;

/**
 * Where an app comes from per platform: an uploaded installer file or a link to a store. Stored
 * by name.
 */
public enum AppType {
	androidFile, androidLink, iosFile, iosLink, winphoneFile, winphoneLink
}
