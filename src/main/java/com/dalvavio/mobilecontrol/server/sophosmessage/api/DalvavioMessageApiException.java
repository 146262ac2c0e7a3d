/*
 * A checked exception for message API failures; each constructor hands its arguments unchanged to
 * the matching Exception constructor, so message, cause, suppression and stack-trace settings
 * behave exactly as in Exception.
 */
package com.dalvavio.mobilecontrol.server.sophosmessage.api;

public class DalvavioMessageApiException extends Exception {

    private static final long serialVersionUID = 7221136894591737669L;

    public DalvavioMessageApiException() {
    }

    public DalvavioMessageApiException(final String message) {
        super(message);
    }

    public DalvavioMessageApiException(final Throwable cause) {
        super(cause);
    }

    public DalvavioMessageApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public DalvavioMessageApiException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
