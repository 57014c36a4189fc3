/*
 * Shows the first page of the video tab as a list of sections built from a JSON document that is
 * cached through ObjectKeys. The view is inflated and filled from the cache once per fragment
 * instance. A swipe or the refresh menu item fetches a fresh document, stores its string and
 * redraws from that stored copy, so the network reply is never shown directly. Parsing goes
 * through JsonParser into VideoTabModel boxes, which are handed to a HomeSectionAdapter.
 */
package ir.evvovik.music.awatar.VideoTab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.JsonParser;
import ir.evvovik.music.awatar.VideoTab.adapter.HomeSectionAdapter;
import ir.evvovik.music.awatar.VideoTab.model.VideoTabModel;
import ir.evvovik.music.awatar.app.MyApplication;
import ir.evvovik.music.awatar.prefs.ObjectKeys;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VideoListFragment extends Fragment {
    /**
     * Bound in setupSwipeRefresh; the null checks in the request callbacks cover replies that
     * arrive before it is bound.
     */
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Kept across onCreateView calls so the layout is inflated and filled from the cache only once
     * per fragment instance.
     */
    private View rootView;

    public static VideoListFragment newInstance() {
        return new VideoListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated with the application context instead of the fragment's own context.
            rootView = LayoutInflater.from(getContext()
                    .getApplicationContext())
                    .inflate(R.layout.first_page_home_video_frag_layout, container, false);
            loadCachedVideos();
        }
        // Runs on every onCreateView, binding the refresh listener again on the kept view.
        setupSwipeRefresh();
        return rootView;
    }

    private void setupSwipeRefresh() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swip_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                              @Override
                                              public void onRefresh() {
                                                  fetchVideos();
                                              }
                                          }
        );

    }

    /**
     * Any parse failure is printed and the list is left unchanged.
     */
    public void showVideos(JSONObject response) {
        // A new layout manager, animator and adapter are set on each call, replacing the previous
        // list.
        try {
            List<VideoTabModel> boxes = JsonParser.parseVideoFirstPageBoxes(response);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.li);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            HomeSectionAdapter adapter = new HomeSectionAdapter(getContext(), boxes);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchVideos() {
        Map<String, String> postParam = new HashMap<String, String>();
        // Sent as a GET carrying an empty JSON object as its body.
        String url = AppConfig.serviceUrl + AppConfig.firstPageMethod;
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(postParam),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply is stored as a string and then read back through
                        // loadCachedVideos, so the list shows exactly what was cached.
                        ObjectKeys objectKeys = new ObjectKeys();
                        objectKeys.setVideoObject(response.toString());
                        loadCachedVideos();
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(false);
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only stop the refresh spinner; the cached list stays on screen.
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        // A 500,000 ms timeout with no retries.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                0, 1.0f));
        RequestQueue queue = MyApplication.getInstance().getRequestQueue();
        queue.add(jsonObjRequest);
        // Clears Volley's response cache right after the request is queued.
        queue.getCache().clear();
    }

    public void loadCachedVideos() {
        try {
            ObjectKeys objectKeys = new ObjectKeys();
            // A missing or unparseable stored string throws here and is ignored, leaving the list
            // as it was.
            showVideos(new JSONObject(objectKeys.getVideoObject()));
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_refresh:
                fetchVideos();
                // The spinner is stopped at once, before the reply arrives.
                swipeRefresh.setRefreshing(false);
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Screen tracking happens each time the tab becomes visible.
        if (isVisibleToUser) {
            MyApplication.getInstance().trackScreen("مشاهده صفحه اول ویدیو");
            MyApplication.getInstance().logSelectContentSecond("تب ویدیو");
        }
    }
}
