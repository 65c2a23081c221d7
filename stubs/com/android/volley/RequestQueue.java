package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;
import com.android.volley.request.MultiPartRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Volley Plus's request queue: each added request runs over HttpURLConnection on a
 * worker thread, its reply is parsed there, and the result or error is delivered on the main
 * thread.
 */
public class RequestQueue {

    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "volley-network");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs at once with no start() call and no cache, while Volley's queue dispatches only after
     * start() and serves cacheable requests from its disk cache.
     */
    public <T> Request<T> add(final Request<T> request) {
        mExecutor.execute(() -> {
            final Response<T> response = perform(request);
            mMainHandler.post(() -> {
                if (response.isSuccess()) {
                    request.deliverResponse(response.result);
                } else {
                    request.deliverError(response.error);
                }
            });
        });
        return request;
    }

    private <T> Response<T> perform(Request<T> request) {
        RetryPolicy policy = request.getRetryPolicy();
        try {
            while (true) {
                try {
                    // With no policy the timeout is 0, which HttpURLConnection takes as no limit,
                    // and a timeout is not retried.
                    NetworkResponse networkResponse = execute(request, policy == null ? 0 : policy.getCurrentTimeout());
                    // Any status of 300 or more becomes a plain VolleyError that keeps no reply,
                    // where Volley's BasicNetwork gives typed errors such as ServerError or
                    // AuthFailureError that hold the reply.
                    if (networkResponse.statusCode >= 300) {
                        return Response.error(new VolleyError("HTTP " + networkResponse.statusCode, null));
                    }
                    return request.parseNetworkResponse(networkResponse);
                } catch (SocketTimeoutException e) {
                    VolleyError timeout = new VolleyError(e.toString(), e);
                    if (policy == null) {
                        throw timeout;
                    }
                    policy.retry(timeout);
                }
            }
        } catch (VolleyError e) {
            return Response.error(e);
        } catch (IOException | RuntimeException e) {
            return Response.error(new VolleyError(e.toString(), e));
        }
    }

    private NetworkResponse execute(Request<?> request, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }

        int method = request.getMethod();
        byte[] body = request.getBody();
        if (method < 0) {
            method = body == null ? 0 : 1;
        }
        connection.setRequestMethod(METHODS[method]);

        // Only POST, PUT and PATCH carry a body.
        if (body != null && (method == 1 || method == 2 || method == 7)) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", request.getBodyContentType());
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                for (int written = 0; written < body.length; ) {
                    int chunk = Math.min(4096, body.length - written);
                    out.write(body, written, chunk);
                    written += chunk;
                    if (request instanceof MultiPartRequest) {
                        ((MultiPartRequest<?>) request).onProgress(written, body.length);
                    }
                }
            }
        }

        int status = connection.getResponseCode();
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, java.util.List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                headers.put(header.getKey(), header.getValue().get(0));
            }
        }
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) != -1; ) {
                    data.write(buffer, 0, n);
                }
            }
        }
        connection.disconnect();
        return new NetworkResponse(status, data.toByteArray(), headers);
    }
}
