package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Volley Plus's JSON request: the JSONObject is the body, and the reply is parsed
 * into a JSONObject.
 */
public class JsonObjectRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> mListener;
    private final JSONObject mJsonRequest;

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mJsonRequest = jsonRequest;
    }

    /**
     * POST when there is a body, GET otherwise.
     */
    public JsonObjectRequest(String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(jsonRequest == null ? 0 : 1, url, jsonRequest, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return mJsonRequest == null ? null : mJsonRequest.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The cache entry is null here, where Volley builds one from the reply's cache
            // headers.
            return Response.success(new JSONObject(new String(response.data, StringRequest.charsetOf(response))), getCacheEntry());
        } catch (JSONException e) {
            // A body that is not a JSON object gives a plain VolleyError, where Volley gives a
            // ParseError.
            return Response.error(new VolleyError(e.toString(), e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
