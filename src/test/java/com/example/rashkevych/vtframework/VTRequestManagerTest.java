/*
 * Exercises VTRequestManager end to end against an in-process HTTP server on loopback: string,
 * JSON and multipart upload requests, plus a refused connection and a server that never replies.
 * One server is started on first use and reused by every test; startServer points the manager's
 * root at it, and restoreRoot puts back the address from the morningglory.server property
 * afterwards. Replies and errors are collected in two lists, and run returns once either list has
 * an entry, so each test asserts on the first outcome.
 */
package com.example.rashkevych.vtframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.rashkevych.vtframework.builder.VTJsonRequestBuilder;
import com.example.rashkevych.vtframework.builder.VTUploadRequestBuilder;
import com.example.rashkevych.vtframework.requests.VTRequest;
import com.quavavia.themorninggloryalarm.AppTestBase;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VTRequestManagerTest extends AppTestBase {

    /**
     * Static so the server outlives a single test; JUnit creates a new instance per test, so an
     * instance field would start a server each time.
     */
    private static String sRoot;

    private VTRequestManager mManager;
    private final List<Object> mReplies = new ArrayList<>();
    private final List<String> mErrors = new ArrayList<>();

    /**
     * A loopback server that echoes a JSON body, with the X-Token header, and otherwise tells what
     * it got.
     */
    @Before
    public void startServer() throws Exception {
        if (sRoot == null) {
            // Port 0 lets the system pick a free port, read back after start; a backlog of 0 means
            // the system default.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                String token = exchange.getRequestHeaders().getFirst("X-Token");
                byte[] body = exchange.getRequestBody().readAllBytes();
                // A non-JSON request gets a plain-text echo of method, URI and X-Token, then the
                // body; e.g. GET /items/42 with token abc gives "GET /items/42 abc\n". A missing
                // header prints as "null".
                if (contentType == null || !contentType.startsWith("application/json")) {
                    body = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + token + "\n"
                            + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                } else {
                    // A JSON request is wrapped as {"token":...,"body":...}; the request body is
                    // spliced in unparsed, so the reply parses only if the body was valid JSON.
                    body = ("{\"token\":\"" + token + "\",\"body\":" + new String(body, StandardCharsets.UTF_8) + "}")
                            .getBytes(StandardCharsets.UTF_8);
                }
                // The reply reuses the request's content type, so JSON in gives JSON out; with
                // none, plain text is declared.
                exchange.getResponseHeaders().set("Content-Type", contentType == null ? "text/plain; charset=utf-8" : contentType);
                // The length comes from the byte array, so multi-byte UTF-8 characters are counted
                // as bytes.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            sRoot = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        mManager = VTRequestManager.getInstance(app, sRoot);
        // Set on every test because restoreRoot changes the root after each one, and some tests
        // point it elsewhere.
        VTRequestManager.setRoot(sRoot);
    }

    @After
    public void restoreRoot() {
        // Puts back the root held in the morningglory.server system property, undoing both
        // startServer and the roots the failure tests set.
        VTRequestManager.setRoot(System.getProperty("morningglory.server"));
    }

    private void run(VTRequest<?> request) throws Exception {
        // The wait that follows is needed because the assertions read lists that the listeners
        // fill.
        mManager.executeRequest(request);
        waitFor(() -> mReplies.size() + mErrors.size() > 0);
    }

    @Test
    public void aStringRequestFillsItsPlaceholdersAndSendsItsHeaders() throws Exception {
        Map<String, String> query = new HashMap<>(Collections.singletonMap("id", "42"));
        Map<String, String> headers = Collections.singletonMap("X-Token", "abc");
        // The {id} placeholder is filled from the query map, so the server sees the path
        // /items/42.
        run(new VTRequest<String>(VTRequest.VTMethod.GET, "/items/{id}", headers, null, query, mReplies::add, mErrors::add));
        assertEquals(Arrays.asList("GET /items/42 abc\n"), mReplies);
        // Checks that filling the placeholder left the caller's map as it was.
        assertEquals(Collections.singletonMap("id", "42"), query);
    }

    @Test
    public void aRequestWithAnEmptyQueryMapReachesItsListener() throws Exception {
        // No headers are given, so the echoed token is "null".
        run(new VTRequest<String>(VTRequest.VTMethod.GET, "/ping", null, null, new HashMap<>(), mReplies::add, mErrors::add));
        assertEquals(Arrays.asList("GET /ping null\n"), mReplies);
    }

    @Test
    public void aJsonRequestSendsItsObjectAndHeadersAndParsesTheReply() throws Exception {
        JSONObject sent = new JSONObject().put("alarm", "7:05").put("daily", true);
        // This constructor takes no headers, so they are set afterwards, together with the JSON
        // builder, before run.
        VTRequest<JSONObject> request = new VTRequest<>(VTRequest.VTMethod.POST, "/echo", sent, null, mReplies::add, mErrors::add);
        request.setHeaders(Collections.singletonMap("X-Token", "abc"));
        request.setRequestBuilder(new VTJsonRequestBuilder());
        run(request);
        // The cast holds because the echo answers a JSON request with application/json.
        JSONObject reply = (JSONObject) mReplies.get(0);
        assertEquals("abc", reply.getString("token"));
        assertEquals("7:05", reply.getJSONObject("body").getString("alarm"));
        assertTrue(reply.getJSONObject("body").getBoolean("daily"));
    }

    @Test
    public void anUploadSendsFieldsAndFilesAsMultipartWithProgress() throws Exception {
        File first = File.createTempFile("first", ".txt");
        File second = File.createTempFile("second", ".txt");
        Files.write(first.toPath(), "first file".getBytes(StandardCharsets.UTF_8));
        // 10,000 zero bytes make the second file large enough for progress to be reported more
        // than once.
        Files.write(second.toPath(), new byte[10_000]);
        List<Integer> progress = new ArrayList<>();
        // Arguments: method, path, no headers, one form field, no query, two single-entry file
        // maps, the two listeners, and a progress listener that records each percent.
        VTRequest<String> request = new VTRequest<>(VTRequest.VTMethod.POST, "/upload", null,
                Collections.singletonMap("note", "morning"), null,
                Arrays.asList(Collections.singletonMap("first", first), Collections.singletonMap("second", second)),
                mReplies::add, mErrors::add, (bytes, percent) -> progress.add(percent));
        request.setRequestBuilder(new VTUploadRequestBuilder());
        run(request);

        String reply = (String) mReplies.get(0);
        assertTrue(reply.startsWith("POST /upload null\n"));
        // In multipart form data a field's value sits between the blank line after its part
        // headers and the next CRLF.
        assertTrue(reply.contains("name=\"note\"") && reply.contains("\r\n\r\nmorning\r\n"));
        assertTrue(reply.contains("name=\"first\"; filename=\"" + first.getName() + "\"") && reply.contains("first file"));
        assertTrue(reply.contains("name=\"second\"; filename=\"" + second.getName() + "\""));
        assertTrue(progress.size() > 1);
        // The last progress report must be 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void aFailedRequestReachesTheErrorListener() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port nothing listens on, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        VTRequestManager.setRoot("http://127.0.0.1:" + closedPort);
        run(new VTRequest<String>(VTRequest.VTMethod.GET, "/items", null, null, null, mReplies::add, mErrors::add));
        assertTrue(mReplies.isEmpty());
        // Only a non-empty message is required; its wording depends on the failure.
        assertFalse(mErrors.get(0).isEmpty());
    }

    @Test
    public void aServerThatNeverAnswersTimesOutToTheErrorListener() throws Exception {
        // The socket stays bound for the whole request but never accepts or writes, so the
        // connection is queued and the request waits until its read times out.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            VTRequestManager.setRoot("http://127.0.0.1:" + silent.getLocalPort());
            run(new VTRequest<String>(VTRequest.VTMethod.GET, "/items", null, null, null, mReplies::add, mErrors::add));
            assertTrue(mReplies.isEmpty());
            // One error and no reply: the timeout is reported once.
            assertEquals(1, mErrors.size());
            // The message carries the exception's class name.
            assertTrue(mErrors.get(0).contains("SocketTimeoutException"));
        }
    }
}
