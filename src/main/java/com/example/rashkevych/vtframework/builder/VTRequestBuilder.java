/*
 * Default builder that every VTRequest constructor installs; VTRequest.getRequest passes itself
 * here, then sets a no-retry timeout policy on the returned VTStringRequest, which carries the
 * headers and form params.
 */
package com.example.rashkevych.vtframework.builder;

import com.android.volley.Request;
import com.example.rashkevych.vtframework.requests.VTRequest;
import com.example.rashkevych.vtframework.requests.VTStringRequest;

public class VTRequestBuilder {

    /**
     * Method working with {@link VTStringRequest} class builds string request
     * @param vtRequest
     * @return request
     */
    public Request buildRequest(VTRequest vtRequest) {

        // getUrl fills "{name}" placeholders from the query params, so "users/{id}" with id=7
        // becomes the root plus "users/7".
        Request request = new VTStringRequest(vtRequest.getMethod(),
                                              vtRequest.getUrl(),
                                              vtRequest.getHeaders(),
                                              vtRequest.getParams(),
                                              vtRequest.getOnResponseListener(),
                                              vtRequest.getOnErrorListener());
        return request;

    }
}
