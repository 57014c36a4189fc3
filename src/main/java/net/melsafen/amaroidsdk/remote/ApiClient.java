/*
 * Each method builds a JSONObject from its arguments and sends it through one post helper. It then
 * turns the reply's "errorCode", plus "id" for createSession, into a SonSession or SonSuccess.
 * Network and parse failures reach the caller as IOException or JSONException, and a non-200
 * status is also an IOException, so callers only ever see answers the server accepted.
 */
package net.melsafen.amaroidsdk.remote;

import net.melsafen.amaroidsdk.dto.SonSession;
import net.melsafen.amaroidsdk.dto.SonSuccess;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Amaroid server's API: each call POSTs a JSON object to baseUrl + its path and blocks until
 * the answer, so it runs on the SDK's worker thread. Answers carry "errorCode" (0 when none) and,
 * for a session, "id".
 */
public class ApiClient {

    /**
     * The server's address, a setting; by default the server on this machine.
     */
    public static String baseUrl = "http://127.0.0.1:8077/amaroid/";

    private static ApiClient instance;

    /**
     * Created lazily on first use and never replaced. The instance has no fields of its own, so it
     * only groups the calls.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Every argument goes out under its own key. Passing null for an object argument such as
     * prevSessionId leaves that key out of the body, because org.json's put with null removes the
     * key.
     */
    public SonSession createSession(String packageName, String versionName, int versionCode, String tag1, String tag2, String tag3,
                                    String brand, String model, int sdkInt, String screenSize, int densityDpi, Long featureHash,
                                    long abiHash, String androidId, String advertisingId, String amaroidId, Long prevSessionId) throws IOException, JSONException {
        JSONObject body = new JSONObject();
        body.put("packageName", packageName);
        body.put("versionName", versionName);
        body.put("versionCode", versionCode);
        body.put("tag1", tag1);
        body.put("tag2", tag2);
        body.put("tag3", tag3);
        body.put("brand", brand);
        body.put("model", model);
        body.put("sdkInt", sdkInt);
        body.put("screenSize", screenSize);
        body.put("densityDpi", densityDpi);
        body.put("featureHash", featureHash);
        body.put("abiHash", abiHash);
        body.put("androidId", androidId);
        body.put("advertisingId", advertisingId);
        body.put("amaroidId", amaroidId);
        body.put("prevSessionId", prevSessionId);
        JSONObject answer = post("createSession", body);
        // An answer without "id", or with id null, gives a session whose id is null. getLong also
        // accepts a numeric string.
        return new SonSession(errorCode(answer), answer.isNull("id") ? null : answer.getLong("id"));
    }

    public SonSuccess submitPush(Long sessionId, Long pushCampaignId, String notificationGroup, String notificationId, String action, String amaroidId) throws IOException, JSONException {
        JSONObject body = new JSONObject();
        body.put("sessionId", sessionId);
        body.put("pushCampaignId", pushCampaignId);
        body.put("notificationGroup", notificationGroup);
        body.put("notificationId", notificationId);
        body.put("action", action);
        body.put("amaroidId", amaroidId);
        return new SonSuccess(errorCode(post("submitPush", body)));
    }

    public SonSuccess submitPageView(Long sessionId, String pageName, String amaroidId) throws IOException, JSONException {
        JSONObject body = new JSONObject();
        body.put("sessionId", sessionId);
        body.put("pageName", pageName);
        body.put("amaroidId", amaroidId);
        return new SonSuccess(errorCode(post("submitPageView", body)));
    }

    public SonSuccess submitEvent(Long sessionId, String type, Long val, String id, String friendlyName, String amaroidId) throws IOException, JSONException {
        JSONObject body = new JSONObject();
        body.put("sessionId", sessionId);
        body.put("type", type);
        // The parameter val is sent under the key "value".
        body.put("value", val);
        body.put("id", id);
        body.put("friendlyName", friendlyName);
        body.put("amaroidId", amaroidId);
        return new SonSuccess(errorCode(post("submitEvent", body)));
    }

    public SonSuccess submitException(Long sessionId, String stackTrace, Integer stackTraceHash, String amaroidId) throws IOException, JSONException {
        JSONObject body = new JSONObject();
        body.put("sessionId", sessionId);
        body.put("stackTrace", stackTrace);
        body.put("stackTraceHash", stackTraceHash);
        body.put("amaroidId", amaroidId);
        return new SonSuccess(errorCode(post("submitException", body)));
    }

    private Integer errorCode(JSONObject answer) throws JSONException {
        // A missing key and a JSON null both give null, which callers should treat as no error
        // reported. getInt throws JSONException for a value that is not a number.
        return answer.isNull("errorCode") ? null : answer.getInt("errorCode");
    }

    private JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Allows 15 seconds to connect and 15 seconds for each wait on reading, so a silent
            // server ends in an exception instead of blocking the worker thread forever.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // The body is encoded as UTF-8 to match the charset declared in Content-Type.
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getResponseCode finishes sending and waits for the status. Anything but 200 throws
            // with the status and path, for example "Amaroid server answered 500 for submitEvent".
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK)
                throw new IOException("Amaroid server answered " + status + " for " + path);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads to end of stream in 4096-byte chunks and decodes only once everything is
            // collected, so a multi-byte character split across two chunks is still decoded
            // correctly.
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(answer.toString("UTF-8"));
        } finally {
            // Being in finally, disconnect releases the connection on error paths too.
            connection.disconnect();
        }
    }
}
