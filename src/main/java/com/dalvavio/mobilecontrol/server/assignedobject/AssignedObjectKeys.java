/*
 * String constants naming client components and kinds of configuration profile, along with a
 * suffix text.
 */
package com.dalvavio.mobilecontrol.server.assignedobject;

public class AssignedObjectKeys {
	
	/**
	 * Starts with a space and a dash, so it can be appended directly after another name.
	 */
	public final static String SUFFIX_FOR_APPLYING_OBJECTS = " - currently applying";
	
	// client components
	public final static String COMPONENT_NATIVE_WP_CLIENT = "native windows phone client";
	public final static String COMPONENT_NATIVE_WD_CLIENT = "native windows desktop client";
	
	public final static String SMSEC_CONFIG_PROFILE = "smsec config profile";
	public final static String SSW_CONFIG_PROFILE   = "ssw config profile";
	public final static String SSE_CONFIG_PROFILE   = "sse config profile";
	public final static String THIRD_PARTY_CONFIG_PROFILE = "3rd party config profile";

}
