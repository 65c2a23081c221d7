package com.example.rashkevych.vtframework.listeners;

/**
 * Listener method that is called when a successful response from the server is received.<br />
 * The type parameter is the type of the parsed response (for example a String or a JSON object),
 * specified when the request is made.
 */
public interface VTResponseListener<T> {

    /**
     * Returns a response from the server.
     * @param response
     */
    public void onResponse(T response);
}
