/*
 * Builds a multipart VTUploadRequest from a VTRequest, adding the file list and progress listener
 * that the other builders ignore.
 */
package com.example.rashkevych.vtframework.builder;

import com.android.volley.Request;
import com.example.rashkevych.vtframework.requests.VTRequest;
import com.example.rashkevych.vtframework.requests.VTUploadRequest;

public class VTUploadRequestBuilder extends VTRequestBuilder {

    @Override
    public Request buildRequest(VTRequest vtRequest) {

        // Each params entry becomes a plain text multipart field, and only the first entry of each
        // map in getData() is uploaded as a file; upload progress reaches the listener as a 0 to
        // 100 percentage.
        Request request = new VTUploadRequest(vtRequest.getMethod(),
                                              vtRequest.getUrl(),
                                              vtRequest.getHeaders(),
                                              vtRequest.getParams(),
                                              vtRequest.getData(),
                                              vtRequest.getOnResponseListener(),
                                              vtRequest.getOnErrorListener(),
                                              vtRequest.getOnProgressListener());
        return request;
    }
}
