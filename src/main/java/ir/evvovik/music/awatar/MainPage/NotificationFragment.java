/*
 * Shows the user's notification list. onCreateView inflates simple_notif_layout once and starts
 * loadNotifications, which posts the stored UserId to the user-notifications service through the
 * app's Volley queue. On success, parseNotifications turns the NotificationList array into
 * NotificationItem objects in reverse order, and setupRecyclerView puts them in a new
 * NotificationAdapter with fromSimpleFragment false. A failed request does nothing, so the list
 * gets no adapter. The request is sent again on every onCreateView.
 */
package ir.evvovik.music.awatar.MainPage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.app.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {
    private View rootView;
    /**
     * Each successful response replaces this list rather than adding to it, and setupRecyclerView
     * hands this exact list to the adapter.
     */
    private List<NotificationItem> notifications = new ArrayList<>();

    public static NotificationFragment newInstance() {
        Bundle args = new Bundle();

        NotificationFragment fragment = new NotificationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A missing key or wrong type throws JSONException, which is caught, so the method returns the
     * items built before the failure; if NotificationList itself is missing, the result is empty.
     */
    private List<NotificationItem> parseNotifications(JSONObject mainResponse) {
        List<NotificationItem> items = new ArrayList<>();
        try {
            JSONArray list = mainResponse.getJSONArray("NotificationList");
            // Walks the array from its last element to its first, so [a, b, c] becomes [c, b, a];
            // if b has no Title, only [c] is returned.
            for (int i = list.length() - 1; i >= 0; i--) {
                NotificationItem item = new NotificationItem();
                JSONObject temp = list.getJSONObject(i);

                item.setParentId(temp.getInt("ParentId"));
                // Unread notifications are marked with 1
                if (temp.getBoolean("Viewed"))
                    item.setViewed(0);
                else
                    item.setViewed(1);

                item.setTitle(temp.getString("Title"));
                item.setText(temp.getString("Text"));
                item.setConcertLink(temp.getString("ConsertLink"));
                item.setType(temp.getInt("Type"));
                items.add(item);
            }
        } catch (JSONException e) {
        }
        return items;
    }

    private void setupRecyclerView() {
        // Makes a new adapter on each response, with fromSimpleFragment false so the detail screen
        // can tell this list from the simple one.
        NotificationAdapter adapter = new NotificationAdapter(getActivity(), notifications, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_simple_notif);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

    }

    private void loadNotifications() {
        Map<String, String> params = new HashMap<>();
        // The id is sent as the string stored in preferences, whereas SimpleNotificationFragment
        // sends it as a number.
        params.put("UserId", AppConfig.getPreference("UserId"));
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST,
                AppConfig.serviceUrl + AppConfig.userNotificationsMethod,
                new JSONObject(params),

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley delivers responses on the main thread, so the RecyclerView can be
                        // set up directly here.
                        notifications = parseNotifications(response);
                        setupRecyclerView();
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // A 500000 ms timeout with 0 retries: one slow request is waited on for a long time and is
        // never resent.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        MyApplication.getInstance().getRequestQueue().add(jsonObjReq);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.simple_notif_layout, container, false);
        }

        // Runs on every onCreateView, including when the cached rootView is returned, so each view
        // re-creation fetches the list again.
        loadNotifications();
        return rootView;
    }
}
