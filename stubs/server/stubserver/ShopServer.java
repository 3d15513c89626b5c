/*
 * Stand-in for the shop's server, which does not exist here: the TCS order system (under /api/)
 * and the "cherry" inspection server (under /cherry/). A small in-memory replacement built on the
 * JDK's com.sun.net.httpserver and Gson, seeded from seed.json beside this file. Tests start it
 * in-process with ensureStarted(port); main() runs it alone (port from args, default 8765).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class ShopServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer server;
    private static int port = 8765;
    private static ShopData data;

    private ShopServer() {
    }

    /** Starts the server once per JVM on daemon threads; later calls do nothing. */
    public static synchronized void ensureStarted(int p) {
        if (server != null)
            return;
        port = p;
        data = ShopData.load(p);
        final IOException[] failure = new IOException[1];
        // Threads inherit the daemon flag, so the server's dispatcher is started from a daemon.
        Thread starter = new Thread(() -> {
            try {
                server = create(p);
                server.start();
            } catch (IOException e) {
                failure[0] = e;
            }
        }, "stubserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null)
            throw new IllegalStateException("Cannot start the stand-in server on port " + p, failure[0]);
    }

    /** Reloads the seed: every change and every session is dropped. */
    public static synchronized void reset() {
        data = ShopData.load(port);
    }

    public static void main(String[] args) throws IOException {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        synchronized (ShopServer.class) {
            port = p;
            data = ShopData.load(p);
            server = create(p);
        }
        server.start();
        System.out.println("Stand-in shop server on http://localhost:" + p + "/ (api/ and cherry/)");
    }

    private static HttpServer create(int p) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(p), 0);
        s.createContext("/", ShopServer::handle);
        s.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        return s;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request rq = new Request(ex);
            synchronized (ShopServer.class) {
                rq.user = rq.token == null ? null : data.sessions.get(rq.token);
                if (rq.path.startsWith("/api/")) {
                    rq.path = rq.path.substring(5);
                    reply = TcsApi.handle(data, rq);
                } else if (rq.path.startsWith("/cherry/")) {
                    rq.path = rq.path.substring(8);
                    reply = CherryApi.handle(data, rq);
                } else {
                    reply = Reply.json(404, error("Not found"));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(500, error("Server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    // ---- request and reply ----------------------------------------------------------------------

    static final class Request {
        final String method, host, token, body;
        final Map<String, String> query = new HashMap<>();
        String path;
        ShopData.User user;
        private JsonObject json;

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getPath();
            host = ex.getRequestHeaders().getFirst("Host");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            token = auth == null || auth.trim().isEmpty() ? null : auth.trim();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
        }

        /** The body as a JSON object ({} when empty). */
        JsonObject json() {
            if (json == null)
                json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            return json;
        }

        /** A query value, else a field of the JSON body. */
        String param(String key) {
            return query.containsKey(key) ? query.get(key) : str(json(), key);
        }

        String url(String rest) {
            return "http://" + host + "/" + rest;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Reply json(int status, JsonElement e) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(JsonElement e) {
            return json(200, e);
        }
    }

    // ---- JSON helpers ---------------------------------------------------------------------------

    static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    /** A field as text (numbers too), null when absent or JSON null. */
    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull())
            return null;
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : null;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    // ---- images ---------------------------------------------------------------------------------

    /** A 32x32 PNG of one solid colour (0xRRGGBB). */
    static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++)
            for (int x = 0; x < 32; x++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
