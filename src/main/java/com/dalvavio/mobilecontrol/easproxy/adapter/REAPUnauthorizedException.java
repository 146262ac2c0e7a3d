/*
 * Thrown by REAPAdapter when the servlet answers 400 or 403; the adapter rethrows it unwrapped,
 * while other failures become REAPAdapterException.
 */
package com.dalvavio.mobilecontrol.easproxy.adapter;

public class REAPUnauthorizedException extends Exception {

    private static final long serialVersionUID = -3183511443438545728L;

    public REAPUnauthorizedException() {

    }

    public REAPUnauthorizedException(String message, Throwable cause) {
        super(message, cause);
    }

    public REAPUnauthorizedException(String message) {
        super(message);
    }

    public REAPUnauthorizedException(Throwable cause) {
        super(cause);
    }

}
