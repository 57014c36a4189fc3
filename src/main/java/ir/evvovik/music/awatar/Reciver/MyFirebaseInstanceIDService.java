/*
 * Sends this device's push token and Android ID to the server's SaveToken endpoint through the
 * app's Volley request queue. onTokenRefresh calls sendToken with no listener, while screens may
 * call it directly with a TokenListener. That listener's single callback fires once the attempt
 * ends, whether in a response, an error or an exception.
 */
package ir.evvovik.music.awatar.Reciver;

import android.content.Context;
import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.app.MyApplication;

import org.json.JSONObject;

/**
 * Keeps the server told of this device's push token: on every token refresh, and when the
 * subscription screen asks. The device id is stored as "DeviceId" for the requests that send it.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Fired on every outcome of sendToken, so a caller can undo whatever it disabled while
     * waiting.
     */
    public interface TokenListener {
        void enableCheckButton();
    }

    /**
     * Posts the token with the device id. The listener, when given, hears of the end either way.
     */
    public static void sendToken(String token, Context context, final TokenListener listener) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID leaves the earlier stored value in place, and the stored value is what
        // gets sent.
        if (deviceId != null)
            AppConfig.savePreference("DeviceId", deviceId);
        try {
            JSONObject params = new JSONObject();
            params.put("Token", token);
            // Read back from preferences rather than taken from deviceId, so a missing id goes out
            // as the stored one, or as "" if none was ever saved.
            params.put("DeviceId", AppConfig.getPreference("DeviceId"));

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    AppConfig.serviceUrl + AppConfig.saveTokenMethod, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (listener != null)
                        listener.enableCheckButton();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (listener != null)
                        listener.enableCheckButton();
                }
            });
            MyApplication.getInstance().getRequestQueue().add(request);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (listener != null)
                listener.enableCheckButton();
        }
    }

    @Override
    public void onTokenRefresh() {
        // No listener is passed, since no screen waits on a background refresh.
        sendToken(FirebaseInstanceId.getInstance().getToken(), getApplicationContext(), null);
    }
}
