/*
 * Signals REAPAdapter failures: construction, signing, connecting, any status other than 200, 400
 * or 403, or an unreadable response, usually wrapping the underlying cause.
 */
package com.dalvavio.mobilecontrol.easproxy.adapter;

/**
 * exception class for the REAPAdapter.
 *
 */
public class REAPAdapterException extends Exception {

    private static final long serialVersionUID = -5975881244640570697L;

    public REAPAdapterException() {

    }

    public REAPAdapterException(String message, Throwable cause) {
        super(message, cause);
    }

    public REAPAdapterException(String message) {
        super(message);
    }

    public REAPAdapterException(Throwable cause) {
        super(cause);
    }

}
