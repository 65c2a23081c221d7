package com.example.rashkevych.vtframework.listeners;

/**
 * Listener method that is called when progress from the server is received
 */
public interface VTProgressListener {

    /**
     * Returns the amount of processed bytes and progress (0 - 100)
     * @param processedBytes
     * @param progress
     */
    public void onProgress(long processedBytes, int progress);
}
