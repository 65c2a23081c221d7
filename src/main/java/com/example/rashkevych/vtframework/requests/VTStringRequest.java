package com.example.rashkevych.vtframework.requests;

import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.example.rashkevych.vtframework.listeners.VTErrorListener;
import com.example.rashkevych.vtframework.listeners.VTResponseListener;

import java.util.Map;

/**
 * String request that hands its results to VT listeners instead of Volley's listener interfaces.
 */
public class VTStringRequest extends StringRequest {

    private VTResponseListener<String> mResponseListener;
    private VTErrorListener mErrorListener;

    /**
     * Constructs a VTStringRequest for making Volley requests.<br />
     * To create an object, you can utilize convenience methods:
     * {@link VTStringRequest#VTStringRequest(int, String, com.example.rashkevych.vtframework.listeners.VTResponseListener, com.example.rashkevych.vtframework.listeners.VTErrorListener)}
     * {@link VTStringRequest#VTStringRequest(int, String, java.util.Map, java.util.Map, com.example.rashkevych.vtframework.listeners.VTResponseListener, com.example.rashkevych.vtframework.listeners.VTErrorListener)}
     */
    public VTStringRequest(int method,
                           String url,
                           VTResponseListener<String> responseListener,
                           VTErrorListener errorListener) {

        // we do not set headers nor do we apply params (because we do not use them)
        super(method, url, null, null);
        this.mResponseListener = responseListener;
        this.mErrorListener = errorListener;

    }

    /**
     * The same constructor but without the method, this sets default method.
     */
    public VTStringRequest(String url,
                           VTResponseListener<String> responseListener,
                           VTErrorListener errorListener) {

        // we do not set headers nor do we apply params (because we do not use them)
        super(url, null, null);
        this.mResponseListener = responseListener;
        this.mErrorListener = errorListener;

    }

    /**
     * If we need to pass some headers and params :)
     */
    public VTStringRequest(int method,
                           String url,
                           Map<String, String> headers,
                           Map<String, String> params,
                           VTResponseListener<String> responseListener,
                           VTErrorListener errorListener) {

        // Headers and params are applied after the base request is built, because the chained
        // constructor passes none to Volley.
        this(method, url, responseListener, errorListener);
        setHeaders(headers);
        setParams(params);

    }

    /**
     * Called when a response is received, passes it to the response Listener
     * @param response
     */
    @Override
    protected void deliverResponse(String response) {
        // With no listener set, the response is dropped.
        if (this.mResponseListener != null) {
            this.mResponseListener.onResponse(response);
        }
    }

    /**
     * Called when an error is received, passes it to the error Listener
     * @param error
     */
    @Override
    public void deliverError(VolleyError error) {
        if (this.mErrorListener != null) {
            // getLocalizedMessage returns getMessage unless the error class overrides it. It is
            // null when the error has no message.
            this.mErrorListener.onError(error.getLocalizedMessage());
        }
    }

    public void setOnResponseListener(VTResponseListener<String> responseListener) {
        this.mResponseListener = responseListener;
    }

    public VTResponseListener<String> getOnResponseListener() {
        return this.mResponseListener;
    }

    public void setOnErrorListener(VTErrorListener errorListener) {
        this.mErrorListener = errorListener;
    }

    public VTErrorListener getOnErrorListener() {
        return this.mErrorListener;
    }
}
