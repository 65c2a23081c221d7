package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Volley Plus's multipart request: named params and files sent as a
 * multipart/form-data body, with the queue reporting the bytes written through onProgress.
 */
public abstract class MultiPartRequest<T> extends Request<T> {

    private final String mBoundary = "volley-" + UUID.randomUUID();
    private final Map<String, String[]> mMultipartParams = new LinkedHashMap<>();
    private final Map<String, String> mFileUploads = new LinkedHashMap<>();

    public MultiPartRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The listener is not kept here, unlike Volley Plus, whose MultiPartRequest stores it and
        // hands each parsed result to it from deliverResponse.
        super(method, url, errorListener);
    }

    public MultiPartRequest<T> addMultipartParam(String name, String contentType, String value) {
        mMultipartParams.put(name, new String[] {contentType, value});
        return this;
    }

    public MultiPartRequest<T> addFile(String name, String filePath) {
        mFileUploads.put(name, filePath);
        return this;
    }

    /**
     * Called as the body is written: the bytes sent so far of the whole body.
     */
    public void onProgress(long transferredBytes, long totalSize) {
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, String[]> param : mMultipartParams.entrySet()) {
            writePart(body, "name=\"" + param.getKey() + "\"", param.getValue()[0],
                    param.getValue()[1].getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, String> upload : mFileUploads.entrySet()) {
            File file = new File(upload.getValue());
            writePart(body, "name=\"" + upload.getKey() + "\"; filename=\"" + file.getName() + "\"",
                    "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
        body.write(("--" + mBoundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return body.toByteArray();
    }

    private void writePart(ByteArrayOutputStream body, String disposition, String contentType, byte[] content) throws IOException {
        body.write(("--" + mBoundary + "\r\nContent-Disposition: form-data; " + disposition
                + "\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(content);
        body.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }
}
