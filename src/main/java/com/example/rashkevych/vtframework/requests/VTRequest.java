package com.example.rashkevych.vtframework.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.error.VolleyError;
import com.example.rashkevych.vtframework.VTRequestManager;
import com.example.rashkevych.vtframework.builder.VTRequestBuilder;
import com.example.rashkevych.vtframework.listeners.VTErrorListener;
import com.example.rashkevych.vtframework.listeners.VTProgressListener;
import com.example.rashkevych.vtframework.listeners.VTResponseListener;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Class holding all necessary data for making a single request to the server.<br />
 * If any of the parameters are missing or unnecessary please add null instead of them.
 *
 * @param <T> specifies a return type of a response from the server.<br />
 *           The parsed response can be a JSONObject or a String.<br />
 *
 * String requests:<br />
 * {@link VTRequest#VTRequest(int, String, java.util.Map, java.util.Map, java.util.Map, com.example.rashkevych.vtframework.listeners.VTResponseListener, com.example.rashkevych.vtframework.listeners.VTErrorListener)}<br />
 * {@link VTRequest#VTRequest(int, String, java.util.Map, java.util.Map, com.example.rashkevych.vtframework.listeners.VTResponseListener, com.example.rashkevych.vtframework.listeners.VTErrorListener)}<br />
 * The constructor without the "headers" argument is a convenience constructor, since we do not always need headers for our requests.<br />
 * JSON requests:<br />
 * {@link VTRequest#VTRequest(int, String, org.json.JSONObject, java.util.Map, com.example.rashkevych.vtframework.listeners.VTResponseListener, com.example.rashkevych.vtframework.listeners.VTErrorListener)}<br />
 * Upload requests:<br />
 * {@link VTRequest#VTRequest(int, String, java.util.Map, java.util.Map, java.util.Map, java.util.List, com.example.rashkevych.vtframework.listeners.VTResponseListener, com.example.rashkevych.vtframework.listeners.VTErrorListener, com.example.rashkevych.vtframework.listeners.VTProgressListener)}<br />
 * {@link VTRequest#getRequest()} - the most important the method that returns ready to use request
 *
 */
public class VTRequest<T> {

    /**
     * These values equal Volley's Request.Method constants, because the method is handed unchanged
     * to the Volley request constructors.
     */
    public interface VTMethod {

        int DEPRECATED_GET_OR_POST = -1;

        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }

    /**
     * How long a request waits for the server, in ms (Volley's default). A timeout of 0 would
     * wait forever.
     */
    private static final int TIMEOUT_MS = 2500;

    private Request mRequest;

    private int mMethod;
    private Map<String, String> mHeaders;
    /**
     * Sent as request params by the string builder and as multipart fields by the upload builder.
     */
    private Map<String, String> mParams;
    /**
     * Each key names a "{key}" placeholder in the url, and its value replaces that placeholder
     * when getUrl is called.
     */
    private Map<String, String> mQueryParams;
    private String mUrl;

    /**
     * Only the JSON builder sends this.
     */
    private JSONObject mJsonObject;

    private VTResponseListener<T> mResponseListener;
    private VTErrorListener mErrorListener;
    /**
     * Only the upload builder passes this on. Other request types never call it.
     */
    private VTProgressListener mProgressListener;

    /**
     * Each map supplies one file. VTUploadRequest uses only the first entry of each map.
     */
    private List<? extends Map<String, File>> mData;

    /**
     * Decides which Volley request getRequest builds.
     */
    private VTRequestBuilder mRequestBuilder;

    /**
     * Main string request constructor.
     * The url is appended to the root URL of the {@link VTRequestManager}.
     * @param method the method request
     * @param url the url
     * @param headers the headers of request
     * @param params the the parameter of request
     * @param queryParams values replacing the "{name}" placeholders in the url
     * @param listener the listener to return the result
     * @param errorListener the error listener
     */
    public VTRequest(int method,
                     String url,
                     Map<String, String> headers,
                     Map<String, String> params,
                     Map<String, String> queryParams,
                     VTResponseListener<T> listener,
                     VTErrorListener errorListener) {

        this.mMethod = method;
        this.mHeaders = headers;
        this.mParams = params;
        this.mQueryParams = queryParams;
        // The root is read now, so a later setRoot does not change this request. A null root is
        // added as the text "null".
        this.mUrl = VTRequestManager.getRoot() + url;
        this.mResponseListener = listener;
        this.mErrorListener = errorListener;
        // Every constructor ends up here, so all requests start with the string builder. Call
        // setRequestBuilder to get JSON or upload requests.
        this.mRequestBuilder = new VTRequestBuilder();

    }

    /**
     * Convenience constructor without headers
     */
    public VTRequest(int method,
                     String url,
                     Map<String, String> params,
                     Map<String, String> queryParams,
                     VTResponseListener<T> listener,
                     VTErrorListener errorListener) {

        //initialized without headers
        this(method, url, null, params, queryParams, listener, errorListener);
    }

    /**
     * This constructor is used in the upload data requests.<br />
     * The main difference from the other string constructors is the "data" param that contains a List of the <String, File> key-value pairs.<br />
     * They represent files which are uploaded to the server.
     * @param method
     * @param url
     * @param headers
     * @param params
     * @param queryParams
     * @param data
     * @param listener
     * @param errorListener
     * @param progressListener called to pass the state of the file uploading process
     */
    public VTRequest(int method,
                     String url,
                     Map<String, String> headers,
                     Map<String, String> params,
                     Map<String, String> queryParams,
                     List<? extends Map<String, File>> data,
                     VTResponseListener<T> listener,
                     VTErrorListener errorListener,
                     VTProgressListener progressListener) {

        // Chains to the main constructor first so the URL, listeners and default builder are set.
        // Data and the progress listener are added afterwards.
        this(method, url, headers, params, queryParams, listener, errorListener);

        this.mData = data;
        this.mProgressListener = progressListener;
    }

    /**
     * This constructor is used in json object requests.<br />
     * The main difference is a JSONObject that is added to the request.<br />
     * @param method
     * @param url
     * @param jsonObject
     * @param queryParams
     * @param listener
     * @param errorListener
     */
    public VTRequest(int method,
                     String url,
                     JSONObject jsonObject,
                     Map<String, String> queryParams,
                     VTResponseListener<T> listener,
                     VTErrorListener errorListener) {

        // Headers and params are null, so only the JSON object and the query params shape this
        // request.
        this(method, url, null, null, queryParams, listener, errorListener);

        this.mJsonObject = jsonObject;
    }

    /**
     * Sets a method type.
     * @param method
     */
    public void setMethod(int method) {
        this.mMethod = method;
    }

    /**
     * Returns a method type
     */
    public int getMethod() {
        return this.mMethod;
    }

    /**
     * Sets main request url (endpoint)
     * @param url
     */
    public void setUrl(String url) {
        // Stored exactly as given, without the root that the constructors prepend.
        this.mUrl = url;
    }

    /**
     * Returns request url (end-point) with parameters that we get from query parameters
     * @return url
     */
    public String getUrl() {

        if (this.mQueryParams != null) {

            Set<Map.Entry<String, String>> querySet = this.mQueryParams.entrySet();
            Iterator<Map.Entry<String, String>> iterator = querySet.iterator();

            while (iterator.hasNext()) {

                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String val = entry.getValue();

                String tempUrlParam = "{" + key + "}";

                // The result is stored back in mUrl, so the replacement is permanent and later
                // calls find no placeholder left.
                if (this.mUrl.contains(tempUrlParam))
                    this.mUrl = mUrl.replace(tempUrlParam, val);

            }

        }

        Log.i("flow", mUrl);
        return this.mUrl;
    }

    /**
     * Sets headers of request
     */
    public void setHeaders(Map<String, String> headers) {
        this.mHeaders = headers;
    }

    /**
     * Returns headers of request
     */
    public Map<String, String> getHeaders() {
        return this.mHeaders;
    }

    /**
     * Sets request parameters
     */
    public void setParams(Map<String, String> params) {
        this.mParams = params;
    }

    /**
     * Returns request parameters
     */
    public Map<String, String> getParams() {
        return this.mParams;
    }

    /**
     * Sets query parameters
     * @param mapQuery
     */
    public void setQueryParams(Map<String, String> mapQuery) {

        // Null is ignored, and the previous query params are kept.
        if (mapQuery != null)
            this.mQueryParams = mapQuery;
    }

    /**
     * Returns query parameters
     * @return
     */
    public Map<String, String> getQueryParams() {
        return this.mQueryParams;
    }

    /**
     * Sets data for upload
     * @param data
     */
    public void setData(List<? extends Map<String, File>> data) {
        this.mData = data;
    }

    /**
     * Returns data for upload
     * @return
     */
    public List<? extends Map<String, File>> getData() {
        return this.mData;
    }

    /**
     * Sets json object that's used during json requests
     * @param jsonObject
     */
    public void setJsonObject(JSONObject jsonObject) {
        this.mJsonObject = jsonObject;
    }

    /**
     * Returns json object that was used during json requests
     * @return
     */
    public JSONObject getJsonObject() {
        return this.mJsonObject;
    }

    /**
     * Sets listener for response event
     * @param responseListener
     */
    public void setOnResponseListener(VTResponseListener<T> responseListener) {
        this.mResponseListener = responseListener;
    }

    /**
     * Gets listener for response event
     * @return responseListener
     */
    public VTResponseListener<T> getOnResponseListener() {
        return this.mResponseListener;
    }

    /**
     * Sets listener for error event
     * @param errorListener
     */
    public void setOnErrorListener(VTErrorListener errorListener) {
        this.mErrorListener = errorListener;
    }

    /**
     * Gets listener for error event
     */
    public VTErrorListener getOnErrorListener() {
        return this.mErrorListener;
    }

    /**
     * Sets listener for progress event
     * @param progressListener
     */
    public void setOnProgressListener(VTProgressListener progressListener) {
        this.mProgressListener = progressListener;
    }

    /**
     * Gets listener for progress event
     */
    public VTProgressListener getOnProgressListener() {
        return this.mProgressListener;
    }

    /**
     * Sets request builder
     * @param requestBuilder
     */
    public void setRequestBuilder(VTRequestBuilder requestBuilder) {
        this.mRequestBuilder = requestBuilder;
    }

    /**
     * Returns request builder
     */
    public VTRequestBuilder getRequestBuilder() {
        return this.mRequestBuilder;
    }

    /**
     * This method uses this class fields with concrete request builder implementation to return ready request that encapsulates all data (url, params, headers)
     */
    public Request getRequest() {

        // Builds a new Volley request from the current fields on every call. Call it only after
        // all setters and after choosing the builder.
        this.mRequest = mRequestBuilder.buildRequest(this);

        // retry policy that waits TIMEOUT_MS for the server and never retries
        this.mRequest.setRetryPolicy(new RetryPolicy() {

            @Override
            public int getCurrentTimeout() {
                return TIMEOUT_MS;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Throwing gives up, so the error reaches the error listener.
                throw error;
            }
        });

        return mRequest;
    }
}
