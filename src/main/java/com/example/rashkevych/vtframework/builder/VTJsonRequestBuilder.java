/*
 * Turns a VTRequest into a VTJsonRequest, so the body is the request's JSON object and the
 * response arrives as a JSONObject; VTRequest only uses it after setRequestBuilder installs it.
 */
package com.example.rashkevych.vtframework.builder;

import com.android.volley.Request;
import com.example.rashkevych.vtframework.requests.VTJsonRequest;
import com.example.rashkevych.vtframework.requests.VTRequest;

public class VTJsonRequestBuilder extends VTRequestBuilder {

    @Override
    public Request buildRequest(VTRequest vtRequest) {

        // Only the headers and the JSON body are passed, so form params set on the VTRequest are
        // not sent.
        Request request = new VTJsonRequest(vtRequest.getMethod(),
                                            vtRequest.getUrl(),
                                            vtRequest.getHeaders(),
                                            vtRequest.getJsonObject(),
                                            vtRequest.getOnResponseListener(),
                                            vtRequest.getOnErrorListener());
        return request;

    }
}
