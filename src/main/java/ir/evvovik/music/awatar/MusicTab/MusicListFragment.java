/*
 * Shows the music tab's first page as a vertical list of sections built from a JSON response.
 * loadMusic fetches the JSON through the app's shared Volley queue and stores its text through
 * ObjectKeys. On success it calls loadCachedMusic, which reads the stored text back and hands it
 * to showList, so a fresh response is drawn from the stored copy. onCreateView inflates the layout
 * once and draws whatever is already stored. Both swipe-to-refresh and the refresh menu item start
 * a new fetch.
 */
package ir.evvovik.music.awatar.MusicTab;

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
import ir.evvovik.music.awatar.MusicTab.adapter.MusicSectionsAdapter;
import ir.evvovik.music.awatar.MusicTab.data.MusicTabData;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.JsonParser;
import ir.evvovik.music.awatar.app.MyApplication;
import ir.evvovik.music.awatar.prefs.ObjectKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MusicListFragment extends Fragment {

    /**
     * Kept across onCreateView calls, so the layout is inflated, and the cached list drawn, only
     * the first time for each fragment instance.
     */
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;

    public static MusicListFragment newInstance() {
        return new MusicListFragment();
    }

    /**
     * Needs rootView to exist. onCreateView calls this on every call, and the fetch listeners can
     * only clear the spinner once swipeRefresh has been set here.
     */
    private void initSwipeRefresh() {

        swipeRefresh = rootView.findViewById(R.id.swip_refresh_music);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMusic();
            }
        });
    }

    /**
     * The cast assumes the parser returns an ArrayList. Each call builds a new layout manager and
     * adapter, which replaces any list already shown. getContext() is null once the fragment is
     * detached, so a call then throws; loadCachedMusic catches that.
     */
    public void showList(JSONObject object) {

        ArrayList<MusicTabData> sections = (ArrayList<MusicTabData>)
                JsonParser.parseMusicFirstPageBoxes(object);

        RecyclerView musicList = rootView.findViewById(R.id.li_music);
        musicList.setLayoutManager(new LinearLayoutManager(getContext().getApplicationContext()));
        musicList.setItemAnimator(new DefaultItemAnimator());
        musicList.setAdapter(new MusicSectionsAdapter(getContext(), sections));
    }

    public void loadMusic() {

        // The endpoint is the service base URL with the first-page music method appended.
        String url = AppConfig.serviceUrl + AppConfig.firstPageBoxMusicMethod;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The raw response text is stored before anything is drawn, so a later
                        // onCreateView can show it without the network.
                        new ObjectKeys().setMusicObject(response.toString());
                        loadCachedMusic();
                        // swipeRefresh is null until initSwipeRefresh has run.
                        if (swipeRefresh != null)
                            swipeRefresh.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
            }
        }) {
            // Every request from here sends a JSON content type. A GET request carries no body, so
            // the header only labels it.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // The timeout is 500000 ms (500 seconds) with zero retries. A slow or failed request is
        // not resent; the error listener only stops the spinner.
        request.setRetryPolicy(new DefaultRetryPolicy(500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        requestQueue.add(request);
        // This empties the queue's whole response cache, which affects every request on the shared
        // queue, not only this one.
        requestQueue.getCache().clear();
    }

    /**
     * Any exception is swallowed and whatever list is on screen stays. That covers stored text
     * that is missing or not valid JSON, and a null context.
     */
    public void loadCachedMusic() {
        try {
            showList(new JSONObject(new ObjectKeys().getMusicObject()));
        } catch (Exception e) {
            // nothing cached yet, or the view is no longer attached
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The inflater comes from the application context rather than the inflater parameter.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext().getApplicationContext())
                    .inflate(R.layout.first_frag_music_layout, container, false);
            loadCachedMusic();
        }

        // Runs on every call, including when the kept rootView is returned again.
        initSwipeRefresh();


        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

            // The spinner is cleared right away. The request's own listeners clear it again when
            // the request ends.
            case R.id.menu_refresh:

                loadMusic();
                swipeRefresh.setRefreshing(false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each time the tab becomes visible it reports one screen view and one content selection.
     * Hiding the tab reports nothing.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            MyApplication.getInstance().trackScreen("مشاهده صفحه اول موسیقی");
            MyApplication.getInstance().logSelectContentSecond("تب موزیک");
        }
    }
}
