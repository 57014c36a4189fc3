/*
 * Content server: a stand-in for the app's backend, on the JDK's com.sun.net.httpserver, with
 * org.json (on the test class path through android-all). Answers are computed from the data set
 * in Data and from what requests change. Start it in a test with
 *
 *     ContentServer server = ContentServer.start(0);      // free port
 *     AppConfig.setServerUrl(server.baseUrl());          // "http://127.0.0.1:PORT/"
 *     ... server.records("LikeMedia"), server.codeFor("09121234567") ...
 *     server.stop();
 *
 * or on its own (port 8077): java -cp <test class path> server.ContentServer [port]
 *
 * Paths (BASE = baseUrl()); every JSON answer is an object with status 200. Records are kept by
 * the name after the prefix, e.g. "LikeMedia", "Profile/Edit", "Notification/Seen", "submitEvent".
 *   BASE api/Service/<Method>      the app's service methods (AppConfig's method names plus
 *                                  GetFirstPageCompetition, InsertCompInfo and FollowArtist);
 *                                  handlers in HomeMedia, ArtistNews, Notifications, Game, Profile,
 *                                  Settings
 *   BASE api/Notification/*, BASE api/Profile/*   (AppConfig's paths)
 *   BASE amaroid/createSession|submitPush|submitPageView|submitEvent|submitException (Amaroid)
 *   BASE dl/<id>/<fileName>        media bytes of song, video or recitation <id> (Range supported)
 *   BASE img?id=<key>[&width=W&height=H]   a small solid-colour PNG made in code; captcha<N> shows
 *                                  the Nth captcha's code
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONObject;

public class ContentServer {

    /** One endpoint: the request body (never null, {} when empty) in, the answer out. */
    public interface Endpoint {
        JSONObject answer(JSONObject body) throws Exception;
    }

    /** Thrown by an endpoint for an unknown id: the answer is a 404 (a Volley error in the app). */
    public static class NotFound extends Exception {
        public NotFound(String what) {
            super(what);
        }
    }

    public final Data data = new Data();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> records = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    public static ContentServer start(int port) throws IOException {
        ContentServer server = new ContentServer();
        HomeMedia.register(server);
        ArtistNews.register(server);
        Notifications.register(server);
        Game.register(server);
        Profile.register(server);
        Settings.register(server);
        Amaroid.register(server);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::serve);
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8077);
        System.out.println("Content server at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Adds an endpoint; name is the path after the base, e.g. "api/Service/LikeMedia". */
    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    // ---- test-only calls ----

    /** The bodies received by an endpoint, oldest first ("LikeMedia", "Profile/Edit", "dl", ...). */
    public synchronized List<JSONObject> records(String name) {
        return new ArrayList<>(records.getOrDefault(name, Collections.emptyList()));
    }

    public synchronized int count(String name) {
        return records.getOrDefault(name, Collections.emptyList()).size();
    }

    /** The code the server picked for a mobile number or an e-mail address (SMS / mail), or null. */
    public String codeFor(String mobileOrEmail) {
        synchronized (data) {
            return data.codes.get(mobileOrEmail);
        }
    }

    /** A registered user with this mobile and name; returns its UserId (as the app stores it). */
    public String addUser(String mobile, String name) {
        synchronized (data) {
            return data.newUser(mobile, name, 1).id;
        }
    }

    /** Sets a confirmed operator subscription for the number (its user is made if missing). */
    public String subscribe(String mobile) {
        synchronized (data) {
            Data.User user = data.userByMobile(mobile);
            if (user == null) user = data.newUser(mobile, "", 1);
            user.subscribed = true;
            user.payload = "payload-" + user.id;
            user.productId = "awatar_subscription";
            return user.id;
        }
    }

    /** Marks a song as bought by the user, so UserMusicShoped answers ShopedByUser true. */
    public void buy(String userId, int songId) {
        synchronized (data) {
            data.user(userId).bought.add(songId);
        }
    }

    /** The version Intro is told about (default "1.0", not forced). */
    public void setAppVersion(String version, boolean force) {
        synchronized (data) {
            data.appVersion = version;
            data.forceUpdate = force;
        }
    }

    // ---- helpers for the handlers ----

    /** The absolute URL of an image key, with a query already in it. */
    public String image(String key) {
        return baseUrl() + "img?id=" + key;
    }

    public String download(int id, String fileName) {
        return baseUrl() + "dl/" + id + "/" + fileName;
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? JSONObject.NULL : keysAndValues[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONObject status(int status) {
        return obj("Status", status);
    }

    // ---- HTTP ----

    private synchronized void record(String name, JSONObject body) {
        records.computeIfAbsent(name, k -> new ArrayList<>()).add(body);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            byte[] raw = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("dl/")) {
                serveMedia(exchange, path);
            } else if (path.equals("img")) {
                serveImage(exchange, query(exchange.getRequestURI().getRawQuery()));
            } else {
                // A JSON body; a form body and query parameters give string fields; any other body
                // (an uploaded image) comes as "File", in Base64.
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                boolean form = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).contains("form");
                JSONObject body = text.startsWith("{") ? new JSONObject(text) : new JSONObject(form ? query(text) : Map.of());
                if (raw.length > 0 && !text.startsWith("{") && !form) body.put("File", Base64.getEncoder().encodeToString(raw));
                for (Map.Entry<String, String> p : query(exchange.getRequestURI().getRawQuery()).entrySet()) {
                    if (!body.has(p.getKey())) body.put(p.getKey(), p.getValue());
                }
                Endpoint endpoint = endpoints.get(path);
                String name = path.replaceFirst("^(api/Service/|api/|amaroid/)", "");
                record(name, body);
                if (endpoint == null) {
                    send(exchange, 404, "application/json", obj("Message", "no such method: " + path).toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JSONObject answer;
                synchronized (data) {
                    answer = endpoint.answer(body);
                }
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (NotFound e) {
            send(exchange, 404, "application/json", obj("Message", "not found: " + e.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** dl/<id>/<fileName>: the bytes of a known media item; a "Range: bytes=N-" header resumes. */
    private void serveMedia(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/", 3);
        record("dl", obj("Path", "/" + path));
        Data.Media media;
        synchronized (data) {
            media = parts.length > 1 && parts[1].matches("\\d+") ? data.media(Integer.parseInt(parts[1])) : null;
        }
        if (media == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = media.bytes != null ? media.bytes : media.kind == Data.VIDEO ? tinyMp4(media.id) : tinyMp3(media.id);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            int from = Math.min(Integer.parseInt(range.substring(6, range.indexOf('-'))), bytes.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            send(exchange, 206, "application/octet-stream", java.util.Arrays.copyOfRange(bytes, from, bytes.length));
            return;
        }
        send(exchange, 200, media.kind == Data.VIDEO ? "video/mp4" : "audio/mpeg", bytes);
    }

    /** A few silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz), ending with the id. */
    static byte[] tinyMp3(int id) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int frame = 0; frame < 8; frame++) {
            byte[] f = new byte[417];
            f[0] = (byte) 0xFF;
            f[1] = (byte) 0xFB;
            f[2] = (byte) 0x90;
            f[3] = (byte) 0x64;
            out.write(f, 0, f.length);
        }
        out.writeBytes(("awatar media " + id).getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }

    /** An "ftyp" box and a 4 KB "mdat" box of zeros ending with the id. */
    static byte[] tinyMp4(int id) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
        byte[] mdat = new byte[4096];
        byte[] tail = ("awatar media " + id).getBytes(StandardCharsets.US_ASCII);
        putInt(mdat, 0, mdat.length);
        System.arraycopy("mdat".getBytes(StandardCharsets.US_ASCII), 0, mdat, 4, 4);
        System.arraycopy(tail, 0, mdat, mdat.length - tail.length, tail.length);
        out.writeBytes(mdat);
        return out.toByteArray();
    }

    private void serveImage(HttpExchange exchange, Map<String, String> q) throws IOException {
        String key = q.getOrDefault("id", "");
        record("img", obj("Id", key));
        int width = size(q.get("width")), height = size(q.get("height"));
        String captcha;
        synchronized (data) {
            int n = key.matches("captcha\\d+") ? Integer.parseInt(key.substring(7)) : 0;
            captcha = n >= 1 && n <= data.captchas.size() ? data.captchas.get(n - 1) : null;
        }
        send(exchange, 200, "image/png", captcha != null ? Settings.captchaImage(captcha)
                : png(width, height, 0x404040 | (key.hashCode() & 0xBFBFBF)));
    }

    private static int size(String value) {
        try {
            return Math.max(1, Math.min(64, Integer.parseInt(value)));
        } catch (Exception e) {
            return 16;
        }
    }

    /** A solid-colour RGB PNG built by hand (no AWT). */
    static byte[] png(int width, int height, int rgb) {
        byte[] rows = new byte[height * (1 + 3 * width)];
        for (int y = 0, i = 0; y < height; y++) {
            rows[i++] = 0;
            for (int x = 0; x < width; x++) {
                rows[i++] = (byte) (rgb >> 16);
                rows[i++] = (byte) (rgb >> 8);
                rows[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) idat.write(buffer, 0, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        putInt(header, 0, width);
        putInt(header, 4, height);
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] length = new byte[4];
        putInt(length, 0, body.length);
        out.writeBytes(length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(typeBytes);
        out.writeBytes(body);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        byte[] sum = new byte[4];
        putInt(sum, 0, (int) crc.getValue());
        out.writeBytes(sum);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}
