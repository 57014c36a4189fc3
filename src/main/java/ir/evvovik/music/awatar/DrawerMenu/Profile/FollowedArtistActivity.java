/*
 * Shows the artists the signed-in user follows as a list that loads more pages from the server as
 * the user scrolls. onCreate applies the saved theme, builds the views, requests the first page
 * and then sets up connectivity handling. Each page is a Volley POST with UserId, Start and Take.
 * Its response is appended to the shared artists list, and that whole list is handed to the
 * adapter. The scroll listener asks for the next page only while canLoadMore and endOfList allow
 * it, and a failed request rolls start back. A connectivity broadcast receiver shows an indefinite
 * snackbar while the device is offline, and its action checks the connection again.
 */
package ir.evvovik.music.awatar.DrawerMenu.Profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

import ir.evvovik.music.awatar.DrawerMenu.Profile.adapter.ArtistAdapter;
import ir.evvovik.music.awatar.DrawerMenu.Profile.model.ProfileDetails;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.ThemeHelper;
import ir.evvovik.music.awatar.app.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowedArtistActivity extends AppCompatActivity {

    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackbar;
    private BroadcastReceiver networkReceiver;
    private View.OnClickListener retryListener;
    private ProgressBar loadMoreProgress;
    /**
     * Allows only one page request at a time. The scroll listener clears it before a request, and
     * both the success and error callbacks set it back to true.
     */
    private boolean canLoadMore = true;
    private RecyclerView artistList;
    private static int firstVisibleItem;
    private ArtistAdapter adapter;
    /**
     * Set from the server's EndOfList flag on each response. Once it is true, scrolling no longer
     * starts a request.
     */
    private boolean endOfList;
    /**
     * Offset of the page to request next. It starts at 0 and grows by take on each
     * scroll-triggered load, so the third page asks for Start 20 when take is 10.
     * A failed load takes it back, so the next scroll asks for the same page again.
     */
    private int start = 0;
    /**
     * Page size sent as Take. It is also the step added to start for each new page.
     */
    private int take = 10;
    private boolean isRefreshing = false;
    /**
     * Holds every loaded page in order. The adapter receives this same list object, so it shows
     * the pages appended to it.
     */
    private List<ProfileDetails> artists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so that the inflated
        // layout uses it.
        ThemeHelper.applySavedTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followed_artist);

        initViews();
        loadArtists();
        // The retry listener is created before the receiver is registered, because the snackbar
        // that the receiver shows uses retryListener as its action.
        createRetryListener();
        registerNetworkReceiver();
    }

    private void initViews() {
        this.coordinatorLayout = findViewById(R.id.gmail_coordinator);
        this.loadMoreProgress = findViewById(R.id.load_more_item_prograssbar);
        Toolbar toolbar = findViewById(R.id.gmail_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ImageView backBtn = findViewById(R.id.imageview_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        artistList = findViewById(R.id.rv_artist_followed);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        artistList.setLayoutManager(layoutManager);
        adapter = new ArtistAdapter();
        artistList.setAdapter(adapter);
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation);
        artistList.setLayoutAnimation(controller);
        artistList.setItemAnimator(new DefaultItemAnimator());
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        artistList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Request the next page once the last loaded item is visible while scrolling down
                if (artists.size() == layoutManager.findLastVisibleItemPosition() + 1 & !endOfList & dy > 0 && canLoadMore) {
                    // Cleared before the request so that the scroll events that arrive while it is
                    // pending don't ask for the same page again.
                    canLoadMore = false;
                    // Moves to the next offset before the request reads it. With take 10, start
                    // goes from 0 to 10 when the first 10 items have been seen.
                    start = start + take;
                    loadArtists();
                    // Both the response and the error callbacks hide this spinner again.
                    loadMoreProgress.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void updateArtists(List<ProfileDetails> artists) {
        adapter.setArtists(artists);
    }

    private void loadArtists() {
        Map<String, Object> params = new HashMap<>();
        params.put("UserId", AppConfig.getPreference("UserId"));
        params.put("Start", start);
        params.put("Take", take);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(JsonObjectRequest.Method.POST,
                AppConfig.serviceUrl + AppConfig.userArtistsFollowingMethod, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    endOfList = response.getBoolean("EndOfList");
                    // Re-enables paging as soon as a response arrives, even before its items are
                    // parsed.
                    canLoadMore = true;

                    JSONArray artistArray = response.getJSONArray("ArtistList");
                    for (int i = 0; i < artistArray.length(); i++) {
                        JSONObject artistJson = artistArray.getJSONObject(i);
                        ProfileDetails artist = new ProfileDetails();
                        artist.setArtistId(artistJson.getString("ArtistId"));
                        artist.setTitle(artistJson.getString("Titel"));
                        artist.setImageUrl(artistJson.getString("Image"));
                        // Items are appended and never deduplicated, so receiving a page twice
                        // would show its artists twice.
                        artists.add(artist);
                    }
                    // Passes the whole accumulated list, and the adapter redraws every row, not
                    // only the new ones.
                    updateArtists(artists);
                    loadMoreProgress.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadMoreProgress.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Math.max keeps the offset at 0 when the first page fails. 0 - 10 would be -10,
                // and that is clamped to 0.
                start = Math.max(0, start - take);
                canLoadMore = true;
                loadMoreProgress.setVisibility(View.GONE);
            }
        });
        // Volley's policy takes a timeout in milliseconds, a retry count and a backoff multiplier.
        // Here that means a single attempt that waits up to 500 seconds.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1f));
        // Adding request to request queue
        MyApplication.getInstance().getRequestQueue().add(jsonObjReq);
    }

    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the disconnected case is handled. Regaining the connection doesn't hide the
                // snackbar or reload anything.
                if (!AppConfig.isNetworkConnected(getApplicationContext()))
                    showSnackbar();
            }
        };
        IntentFilter filter = new IntentFilter(AppConfig.connectivityAction);
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
        // the activity.
        registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    private void showSnackbar() {
        // Each call replaces the field, so the retry listener always dismisses the snackbar shown
        // most recently.
        snackbar = Snackbar
                .make(coordinatorLayout, getResources().getString(R.string.SnackMessage), Snackbar.LENGTH_INDEFINITE)
                .setAction(getResources().getString(R.string.SnakTry), retryListener);

        snackbar.show();
    }

    private void createRetryListener() {
        retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the device is still offline, the snackbar is dismissed and shown again, so
                // the indefinite message stays on screen until the connection returns.
                if (!AppConfig.isNetworkConnected(getApplicationContext())) {
                    snackbar.dismiss();
                    showSnackbar();
                } else {
                    snackbar.dismiss();
                }
            }
        };
    }
}
