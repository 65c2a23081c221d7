package com.android.volley;

import com.android.volley.error.VolleyError;

/**
 * Stand-in for Volley Plus's retry policy: the timeout of one attempt, and what happens when an
 * attempt times out. retry throws to give up.
 */
public interface RetryPolicy {

    int getCurrentTimeout();

    int getCurrentRetryCount();

    void retry(VolleyError error) throws VolleyError;
}
