package com.example.rashkevych.vtframework.requests;

import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.example.rashkevych.vtframework.listeners.VTErrorListener;
import com.example.rashkevych.vtframework.listeners.VTResponseListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * JSON request that hands its results to VT listeners instead of Volley's listener interfaces.
 */
public class VTJsonRequest extends JsonObjectRequest {

    private VTResponseListener<JSONObject> mResponseListener;
    private VTErrorListener mErrorListener;

    /**
     * Constructs a VTJsonRequest for making Volley requests.<br />
     * To create an object, you can utilize convenience methods:<br />
     * {@link VTJsonRequest#VTJsonRequest(int, String, Map, org.json.JSONObject, com.example.rashkevych.vtframework.listeners.VTResponseListener, com.example.rashkevych.vtframework.listeners.VTErrorListener)}
     * {@link VTJsonRequest#VTJsonRequest(String, org.json.JSONObject, com.example.rashkevych.vtframework.listeners.VTResponseListener, com.example.rashkevych.vtframework.listeners.VTErrorListener)}
     */
    public VTJsonRequest(int method,
                         String url,
                         Map<String, String> headers,
                         JSONObject jsonRequest,
                         VTResponseListener<JSONObject> listener,
                         VTErrorListener errorListener) {

        // Volley's own listeners are null because deliverResponse and deliverError are overridden
        // to call the VT listeners instead.
        super(method, url, jsonRequest, null, null);
        setHeaders(headers);
        this.mResponseListener = listener;
        this.mErrorListener = errorListener;

    }

    /**
     * The same constructor but without the method, this sets default method.
     */
    public VTJsonRequest(String url,
                         JSONObject jsonRequest,
                         VTResponseListener<JSONObject> listener,
                         VTErrorListener errorListener) {

        super(url, jsonRequest, null, null);
        this.mResponseListener = listener;
        this.mErrorListener = errorListener;

    }

    /**
     * Called when a response is received, passes it to the response Listener
     * @param response
     */
    @Override
    protected void deliverResponse(JSONObject response) {
        // With no listener set, the response is dropped without any error.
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
            // Only the message text is passed on. It is null when the VolleyError carries no
            // message.
            this.mErrorListener.onError(error.getMessage());
        }
    }

    /**
     * Can replace the listener after construction. The new one is used for any delivery that
     * happens later.
     */
    public void setOnResponseListener(VTResponseListener<JSONObject> responseListener) {
        this.mResponseListener = responseListener;
    }

    public VTResponseListener<JSONObject> getOnResponseListener() {
        return this.mResponseListener;
    }

    public void setOnErrorListener(VTErrorListener errorListener) {
        this.mErrorListener = errorListener;
    }

    public VTErrorListener getOnErrorListener() {
        return this.mErrorListener;
    }
}
