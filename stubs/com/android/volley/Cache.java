package com.android.volley;

/**
 * Stand-in for Volley Plus's cache (not served by any registry here). This queue keeps no cache,
 * so an entry only travels with a parsed Response.
 */
public interface Cache {

    class Entry {
    }
}
