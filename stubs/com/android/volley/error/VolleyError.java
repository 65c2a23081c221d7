package com.android.volley.error;

/**
 * Stand-in for Volley Plus's error: what went wrong, as its message.
 */
public class VolleyError extends Exception {

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }
}
