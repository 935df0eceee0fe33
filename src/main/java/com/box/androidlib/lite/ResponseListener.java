/*
 * Declares three status string constants and a single callback, onIOException, through which an
 * implementer receives an IOException.
 */
package com.box.androidlib.lite;

import java.io.IOException;

public interface ResponseListener {
    public static final String STATUS_NOT_LOGGED_IN = "not_logged_in";
    public static final String STATUS_APPLICATION_RESTRICTED = "application_restricted";
    public static final String STATUS_UNKNOWN_HTTP_RESPONSE_CODE = "unknown_http_response_code";
    void onIOException(IOException e);
}
