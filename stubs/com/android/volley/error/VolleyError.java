package com.android.volley.error;

import com.android.volley.NetworkResponse;

/**
 * Stand-in for Volley Plus's error: a message, and the reply when the server answered with an
 * error status.
 */
public class VolleyError extends Exception {

    public final NetworkResponse networkResponse;

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
        this.networkResponse = null;
    }

    public VolleyError(String message, NetworkResponse networkResponse) {
        super(message);
        this.networkResponse = networkResponse;
    }
}
