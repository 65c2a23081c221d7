package com.android.volley;

/**
 * Stand-in for Volley Plus's cache (not served by any registry here). The stand-in queue caches
 * nothing, so no entry is ever made.
 */
public interface Cache {

    class Entry {
    }
}
