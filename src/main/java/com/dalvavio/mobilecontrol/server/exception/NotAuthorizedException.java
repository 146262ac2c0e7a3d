/*
 * Checked exception holding a message string and a language code. getLocalizedMessage resolves
 * that string through MessageUtils for a Locale built from the language on each call. The
 * superclass receives no message, so getMessage returns null.
 */
package com.dalvavio.mobilecontrol.server.exception;

import com.dalvavio.mobilecontrol.server.tools.MessageUtils;

import java.util.Locale;

public class NotAuthorizedException extends Exception {
	
	public static final String WELCOME_MESSAGE = "apple_dep_userauthentication_welcome_message";
	
	private static final long serialVersionUID = 1761377425556835355L;
	
	private String language;
	private String message;

	public NotAuthorizedException(String message, String language) {
		this.message = message;
		this.language = language;
	}
	
	@Override
	public String getLocalizedMessage() {
		return new MessageUtils (new Locale(language)).getLocalizedMessage(message);
	}
	
}
