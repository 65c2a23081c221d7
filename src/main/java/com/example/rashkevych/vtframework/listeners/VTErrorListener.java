package com.example.rashkevych.vtframework.listeners;

/**
 * Listener method that is called in case of an error being returned from the server
 *
 */
public interface VTErrorListener {

    /**
     * Returns an error message in the form of a String
     * @param error
     */
    public void onError(String error);
}
