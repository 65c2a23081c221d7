package com.example.rashkevych.vtframework.requests;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.MultiPartRequest;
import com.example.rashkevych.vtframework.listeners.VTErrorListener;
import com.example.rashkevych.vtframework.listeners.VTProgressListener;
import com.example.rashkevych.vtframework.listeners.VTResponseListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Multipart request whose raw response body is decoded to a String and passed to the VT listeners.
 */
public class VTUploadRequest extends MultiPartRequest<String> {

    private VTResponseListener<String> mResponseListener;
    private VTErrorListener mErrorListener;
    private VTProgressListener mProgressListener;


    /**
     * Constructs a VTUploadRequest for making Volley requests.<br />
     * To create an object, you can utilize the convenience constructors:<br />
     * {@link VTUploadRequest#VTUploadRequest(int, String, com.example.rashkevych.vtframework.listeners.VTResponseListener, com.example.rashkevych.vtframework.listeners.VTErrorListener, com.example.rashkevych.vtframework.listeners.VTProgressListener)} <br />
     * {@link VTUploadRequest#VTUploadRequest(int, String, java.util.Map, java.util.Map, java.util.List, com.example.rashkevych.vtframework.listeners.VTResponseListener, com.example.rashkevych.vtframework.listeners.VTErrorListener, com.example.rashkevych.vtframework.listeners.VTProgressListener)}
     */
    public VTUploadRequest(int method,
                           String url,
                           VTResponseListener<String> responseListener,
                           VTErrorListener errorListener,
                           VTProgressListener progressListener) {

        // Headers, params and files are added afterwards, either by the other constructor or by
        // the caller.
        super(method, url, null, null);
        this.mResponseListener = responseListener;
        this.mErrorListener = errorListener;
        this.mProgressListener = progressListener;
    }

    /**
     * The same but with headers, params and files to upload
     */
    public VTUploadRequest(int method,
                           String url,
                           Map<String, String> headers,
                           Map<String, String> params,
                           List<? extends Map<String, File>> data,
                           VTResponseListener<String> responseListener,
                           VTErrorListener errorListener,
                           VTProgressListener progressListener) {

        this(method, url, responseListener, errorListener, progressListener);
        this.setHeaders(headers);

        // Null params add no fields. Otherwise each entry becomes one plain text multipart param.
        if (params != null) {

            for (Map.Entry<String, String> entity : params.entrySet()) {
                this.addMultipartParam(entity.getKey(), "text/plain; charset=UTF-8", entity.getValue());
            }
        }

        // A null list adds no files.
        this.addFiles(data);

    }

    /**
     * Trying to change response data from the server from byte array to String
     * @param response
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        Response finalResponse;

        try {
            // The body is decoded as UTF-8 regardless of any charset named in the response
            // headers.
            finalResponse = Response.success(new String(response.data, "UTF-8"), getCacheEntry());
        }
        catch(UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.i("flow", "error");
            finalResponse = Response.success(new String(response.data), getCacheEntry());
        }

        return finalResponse;
    }

    /**
     * Called when a response is received, passes it to the response Listener
     * @param response
     */
    @Override
    protected void deliverResponse(String response) {
        if (mResponseListener != null) {
            mResponseListener.onResponse(response);
        }
    }

    /**
     * Called when an error is received, passes it to the error Listener
     * @param error
     */
    @Override
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onError(error.getMessage());
        }
    }

    @Override
    public void onProgress(long transferredBytes, long totalSize) {

        // Without a progress listener, nothing is computed.
        if (mProgressListener != null) {

            // Multiplying before dividing keeps the percentage from truncating: 512 of 2048 bytes
            // gives 51200 / 2048 = 25. The arithmetic is done in long before the cast to int.
            int prog = (int) (transferredBytes * 100 / totalSize);
            mProgressListener.onProgress(transferredBytes, prog);
        }
    }

    /**
     * Adds files to the request
     * @param data contains a List of the <String, File> key-value pairs to upload them; only the first pair of each map is used<br />
     */
    public void addFiles(List<? extends Map<String, File>> data) {

        if (data != null) {
            for (int j = 0; j < data.size(); j++) {

                // Only the first entry of each map is used. An empty map adds no file.
                Set<Map.Entry<String, File>> entries = data.get(j).entrySet();
                Iterator<Map.Entry<String, File>> iterator = entries.iterator();

                if (iterator.hasNext()) {
                    Map.Entry<String, File> entry = iterator.next();

                    String key = entry.getKey();
                    File value = entry.getValue();

                    // The file is added by its absolute path, under the map key.
                    this.addFile(key, value.getAbsolutePath());

                }

            }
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

    public void setOnProgressListener(VTProgressListener progressListener) {
        this.mProgressListener = progressListener;
    }

    public VTProgressListener getOnProgressListener() {
        return this.mProgressListener;
    }

}
