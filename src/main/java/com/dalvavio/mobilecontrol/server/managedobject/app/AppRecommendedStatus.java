/*
 * Enumerates the three recommendation levels of an app revision.
 */
package com.dalvavio.mobilecontrol.server.managedobject.app;

/**
 * The recommended status of an app revision, kept as its category: the names match
 * {@link App#CATEGORY_RECOMMENDED} and {@link App#CATEGORY_REQUIRED}.
 */
public enum AppRecommendedStatus {
	/**
	 * Spelling and case matter: Recommended and Required must stay in step with the category
	 * names.
	 */
	none, Recommended, Required
}
