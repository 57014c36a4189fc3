/*
 * Shows the general message list. Each onResume calls loadNotifications, which posts the user id
 * as a number to the message-list service through the app's Volley queue. parseNotifications reads
 * the List array in reverse order into NotificationItem objects that carry only id, viewed and
 * title. setupRecyclerView then shows them in a new NotificationAdapter with fromSimpleFragment
 * true. Failed requests are ignored and leave the screen as it was; unlike NotificationFragment,
 * onCreateView only inflates the view.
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

public class SimpleNotificationFragment extends Fragment {
    private View rootView;
    /**
     * Each successful response replaces this list, and the new adapter receives this exact list.
     */
    private List<NotificationItem> notifications = new ArrayList<>();

    public static SimpleNotificationFragment newInstance() {
        Bundle args = new Bundle();

        SimpleNotificationFragment fragment = new SimpleNotificationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A JSONException from a missing key or wrong type is caught, so the items built before it are
     * returned. Text, ConcertLink and Type are never set here and stay null, null and -1.
     */
    private List<NotificationItem> parseNotifications(JSONObject mainResponse) {
        List<NotificationItem> items = new ArrayList<>();
        try {
            JSONArray list = mainResponse.getJSONArray("List");
            // Reverse order, as in NotificationFragment: the last array element becomes the first
            // row.
            for (int i = list.length() - 1; i >= 0; i--) {
                NotificationItem item = new NotificationItem();
                JSONObject temp = list.getJSONObject(i);
                // The Id key is stored as the parent id, which NotificationAdapter sends as the Id
                // extra.
                item.setParentId(temp.getInt("Id"));
                // Viewed is an int here and is stored unchanged; NotificationAdapter shows the red
                // icon only for exactly 1.
                item.setViewed(temp.getInt("Viewed"));
                item.setTitle(temp.getString("Title"));
                items.add(item);
            }
        } catch (JSONException e) {
        }
        return items;
    }

    private void setupRecyclerView() {
        // true marks items from this list for the detail screen.
        NotificationAdapter adapter = new NotificationAdapter(getActivity(), notifications, true);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_simple_notif);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void loadNotifications() {
        // Integer.parseInt below throws NumberFormatException when a logged-in user's stored
        // UserId is not a decimal integer.
        Map<String, Integer> params = new HashMap<>();
        // UserId is sent as a JSON number here; a guest has no stored id and is sent as 0.
        params.put("UserId", AppConfig.isUserLoggedIn() ? Integer.parseInt(AppConfig.getPreference("UserId")) : 0);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST,
                AppConfig.serviceUrl + AppConfig.msgListMethod,
                new JSONObject(params),

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        notifications = parseNotifications(response);
                        setupRecyclerView();

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Same policy as NotificationFragment: a 500000 ms timeout and no retries.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(jsonObjReq);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.simple_notif_layout, container, false);
        }

        // No fetch happens here; onResume does it, and onResume also runs after the first
        // onCreateView.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the list each time the fragment resumes, for example when its activity comes
        // back to the front.
        loadNotifications();
    }
}
