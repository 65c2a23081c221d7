package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.Charset;

/**
 * Stand-in for Volley Plus's string request: the reply body as text, in the charset its
 * Content-Type names (UTF-8 when none).
 */
public class StringRequest extends Request<String> {

    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(0, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new String(response.data, charsetOf(response)), getCacheEntry());
    }

    static Charset charsetOf(NetworkResponse response) {
        String contentType = response.headers.get("Content-Type");
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    // An unknown charset name throws and fails the request, where Volley decodes
                    // with the default charset instead.
                    return Charset.forName(pair[1]);
                }
            }
        }
        // Volley's own default here is ISO-8859-1, not UTF-8.
        return Charset.forName("UTF-8");
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
