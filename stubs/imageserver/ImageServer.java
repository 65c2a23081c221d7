package imageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Stand-in for the app's image server (an outside server), on loopback. GET /api/image/{date}
 * names a background and a snooze image chosen by the date, GET /api/day-random/{count} two
 * chosen at random, as JSON {"background": path, "snooze_image": path}; GET /images/{name} serves
 * the placeholder images it holds.
 */
public final class ImageServer {

    private static final String[] IMAGES = {"sunrise.jpg", "meadow.jpg", "wink.gif"};

    private static String sRoot;
    private static final Random sRandom = new Random();

    private ImageServer() {
    }

    /**
     * Starts the server once and returns its root, e.g. "http://127.0.0.1:40123".
     */
    public static synchronized String start() throws IOException {
        if (sRoot == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/api/image/", exchange -> {
                String date = lastSegment(exchange);
                int index = Math.floorMod(date.hashCode(), IMAGES.length);
                sendPair(exchange, index, index + 1);
            });
            server.createContext("/api/day-random/", exchange -> {
                int index = sRandom.nextInt(IMAGES.length);
                sendPair(exchange, index, index + 1 + sRandom.nextInt(IMAGES.length - 1));
            });
            server.createContext("/images/", ImageServer::sendImage);
            server.start();
            sRoot = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return sRoot;
    }

    private static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void sendPair(HttpExchange exchange, int background, int snooze) throws IOException {
        String json = "{\"background\": \"/images/" + IMAGES[background % IMAGES.length]
                + "\", \"snooze_image\": \"/images/" + IMAGES[snooze % IMAGES.length] + "\"}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendImage(HttpExchange exchange) throws IOException {
        String name = lastSegment(exchange);
        try (InputStream image = ImageServer.class.getResourceAsStream("images/" + name)) {
            if (image == null || name.isEmpty()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, name.endsWith(".gif") ? "image/gif" : "image/jpeg", image.readAllBytes());
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
