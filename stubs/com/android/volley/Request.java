package com.android.volley;

import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for Volley Plus's request (not served by any registry here): the method, URL, headers,
 * form params and body of one call, and how its reply is parsed and delivered. RequestQueue runs
 * it.
 */
public abstract class Request<T> {

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private Object mTag;
    /**
     * Null unless setRetryPolicy is called, so RequestQueue then makes one attempt with no time
     * limit; Volley instead gives every request a DefaultRetryPolicy in its constructor.
     */
    private RetryPolicy mRetryPolicy;
    private Map<String, String> mHeaders;
    private Map<String, String> mParams;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = errorListener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public Map<String, String> getHeaders() {
        return mHeaders != null ? mHeaders : Collections.<String, String>emptyMap();
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    /**
     * Always null in this stub, where Volley returns the entry its cache set on the request.
     */
    public Cache.Entry getCacheEntry() {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * The form params, URL-encoded, or null when there are none.
     */
    public byte[] getBody() throws IOException {
        if (mParams == null || mParams.isEmpty()) {
            return null;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            if (body.size() > 0) {
                body.write('&');
            }
            body.write((URLEncoder.encode(param.getKey(), "UTF-8") + "="
                    + URLEncoder.encode(param.getValue(), "UTF-8")).getBytes("UTF-8"));
        }
        return body.toByteArray();
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
