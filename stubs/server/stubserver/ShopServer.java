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

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class ShopServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** System properties naming the running server, seen by every class loader of the JVM. */
    private static final String PORT_KEY = "stubserver.port", RESET_KEY = "stubserver.resetKey";

    private static HttpServer server;
    private static int port = 8765;
    private static ShopData data;
    /** Key of the reset call, known only inside this JVM; null when run alone. */
    private static String resetKey;
    /** True when another class loader (e.g. a second Robolectric sandbox) runs the server. */
    private static boolean elsewhere;

    private ShopServer() {
    }

    /** Starts the server once per JVM on daemon threads; later calls do nothing. */
    public static synchronized void ensureStarted(int p) {
        if (server != null || elsewhere)
            return;
        port = p;
        if (String.valueOf(p).equals(System.getProperty(PORT_KEY))) {
            elsewhere = true;
            return;
        }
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
        resetKey = UUID.randomUUID().toString();
        System.setProperty(RESET_KEY, resetKey);
        System.setProperty(PORT_KEY, String.valueOf(p));
    }

    /** Reloads the seed: every change and every session is dropped. */
    public static synchronized void reset() {
        if (!elsewhere) {
            data = ShopData.load(port);
            return;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/stubserver/reset").openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("X-Reset-Key", System.getProperty(RESET_KEY));
            if (c.getResponseCode() != 200)
                throw new IllegalStateException("The stand-in server refused the reset");
            c.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot reset the stand-in server", e);
        }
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
                if (rq.path.equals("/stubserver/reset") && resetKey != null
                        && resetKey.equals(ex.getRequestHeaders().getFirst("X-Reset-Key"))) {
                    data = ShopData.load(port);
                    reply = Reply.ok(new JsonObject());
                } else if (rq.path.startsWith("/api/")) {
                    rq.path = rq.path.substring(5);
                    reply = TcsApi.handle(data, rq);
                } else if (rq.path.startsWith("/cherry/")) {
                    rq.path = rq.path.substring(8);
                    reply = CherryApi.handle(data, rq);
                } else {
                    reply = Reply.json(404, error("Not found"));
                }
            }
        } catch (BadRequest e) {
            reply = Reply.json(400, error(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(500, error("Server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        if (reply.bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.bytes);
            }
        }
        ex.close();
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
            path = ex.getRequestURI().getRawPath();
            try {
                path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
            } catch (IllegalArgumentException ignored) {
                // an undecodable path stays raw
            }
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null || h.isEmpty() ? "localhost:" + port : h;
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer "))
                auth = auth.substring(7);
            token = auth == null || auth.trim().isEmpty() ? null : auth.trim();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(decode(k), decode(v));
                }
            }
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; )
                    all.write(buf, 0, n);
            }
            body = new String(all.toByteArray(), StandardCharsets.UTF_8).trim();
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        /** The body as a JSON object ({} when empty). */
        JsonObject json() {
            if (json == null) {
                if (body.isEmpty()) {
                    json = new JsonObject();
                } else {
                    JsonElement e;
                    try {
                        e = JsonParser.parseString(body);
                    } catch (RuntimeException ex) {
                        throw new BadRequest("The body is not JSON");
                    }
                    if (!e.isJsonObject())
                        throw new BadRequest("A JSON object is expected");
                    json = e.getAsJsonObject();
                }
            }
            return json;
        }

        /** A query value, else a field of the JSON body. */
        String param(String key) {
            String v = query.get(key);
            if (v == null && !body.isEmpty())
                v = str(json(), key);
            return v;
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

    static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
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
        int size = 32;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished())
            packed.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", packed.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] content) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(content);
        out.writeInt(content.length);
        out.write(t);
        out.write(content);
        out.writeInt((int) crc.getValue());
    }
}
