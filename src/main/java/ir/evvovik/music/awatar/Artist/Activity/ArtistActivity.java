/*
 * Loads one artist with a single POST to the artist method and fills the screen from the reply.
 * onCreate binds the views and reads the id, then loadArtist starts the spinner and queues the
 * request on the app-wide Volley queue. The success listener sets the name and picture and builds
 * the list adapter, while the failure listener offers a retry that simply calls loadArtist again.
 * The views are fields because both listeners run later, on the main thread, and write to them.
 */
package ir.evvovik.music.awatar.Artist.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.victor.loading.rotate.RotateLoading;

import ir.evvovik.music.awatar.Artist.Activity.adapter.RelatedAdapter;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.ComponentProvider;
import ir.evvovik.music.awatar.Utility.JsonParser;
import ir.evvovik.music.awatar.Utility.ThemeHelper;
import ir.evvovik.music.awatar.app.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The artist's page (extra "Id"): picture and name, then the artist's sections of videos and songs
 * through RelatedAdapter, as JsonParser.parseListMusic reads them from the artist method.
 */
public class ArtistActivity extends AppCompatActivity {

    /**
     * Read from the "Id" extra; it is 0 when the extra is missing, and it is sent as is.
     */
    private int artistId;
    private TextView nameText;
    private ImageView artistImage;
    private RecyclerView recyclerView;
    private RelativeLayout rootLayout;
    private RotateLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so the saved theme is in force when the
        // layout is inflated.
        ThemeHelper.applySavedTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_layout);
        nameText = findViewById(R.id.artist_name);
        artistImage = findViewById(R.id.artist_image);
        rootLayout = findViewById(R.id.artist_root);
        loading = findViewById(R.id.artist_loading);
        recyclerView = findViewById(R.id.artist_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        nameText.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
        artistId = getIntent().getIntExtra("Id", 0);
        loadArtist();
    }

    /**
     * Each call, including every retry from the snackbar, starts the spinner and sends a fresh
     * request body {"Id": artistId}.
     */
    private void loadArtist() {
        loading.start();
        Map<String, Object> params = new HashMap<>();
        params.put("Id", artistId);
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST,
                AppConfig.serviceUrl + AppConfig.artistMethod, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String name = response.optString("Name");
                        nameText.setText(name);
                        // The returned ImageUrl gets width and height parameters of 300 joined
                        // with an ampersand, and the placeholder stands in both while loading and
                        // on failure.
                        ComponentProvider.getComponent(getApplicationContext())
                                .load(response.optString("ImageUrl") + "&width=300&height=300")
                                .placeholder(R.drawable.artist_placeholder)
                                .error(R.drawable.artist_placeholder)
                                .into(artistImage);
                        // The artist name and rootLayout go to RelatedAdapter with the parsed
                        // sections; the spinner stops only after the list is set.
                        recyclerView.setAdapter(new RelatedAdapter(JsonParser.parseListMusic(response),
                                ArtistActivity.this, name, rootLayout));
                        loading.stop();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.stop();
                // The snackbar stays until its action is tapped; tapping it calls loadArtist,
                // which restarts the spinner and sends the same request again.
                Snackbar.make(findViewById(R.id.artist_coordinator), getString(R.string.SnackMessage), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.SnakTry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadArtist();
                            }
                        }).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Timeout of 500000 ms with zero retries, so one slow attempt is waited for instead of
        // being repeated.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, not only on first open.
        MyApplication.getInstance().trackScreen("صفحه هنرمند");
    }
}
