/*
 * Shows the detail of one notification, with behaviour chosen by the int "Type" extra. onCreate
 * calls initViews, which reads the extras and, depending on the type, sends one or two POST
 * requests through the app-wide Volley queue. The responses fill fields such as newsId and subType
 * asynchronously. The action button and play icon listeners read those fields when tapped, so what
 * a tap does depends on whether the matching response has arrived.
 */
package ir.evvovik.music.awatar.MainPage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.victor.loading.rotate.RotateLoading;

import ir.evvovik.music.awatar.NewsPackage.Model.NewsDetail;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Reciver.SongService;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppState;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.ComponentProvider;
import ir.evvovik.music.awatar.Utility.ThemeHelper;
import ir.evvovik.music.awatar.VideoTab.VideoFirst;
import ir.evvovik.music.awatar.app.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InnerNotitficationDetail extends AppCompatActivity {

    private String text;
    private String concertLink;
    /**
     * Defaults to 0 when the "Id" extra is missing, and that 0 is still sent to the server.
     */
    private int notifId;
    /**
     * Defaults to -1 when the "Type" extra is missing, which selects the plain-message mode that
     * fetches its text by id.
     */
    private int type;
    private TextView detailText;
    private Button actionButton;
    private RotateLoading loadingView;
    private ImageView imageView;

    /**
     * Filled by fetchNewsId for type 2 or from the detail response's "Id" for type 1. It serves as
     * the news id, the queued song id and the video id.
     */
    private int newsId;
    /**
     * Stays 0 until the detail response sets it, so play taps before then do nothing.
     */
    private int subType;
    private boolean hasDownload = false;
    private String imageUrl;
    private String subTitle;
    private String title;

    private boolean fromSimpleFragment = false;

    private void readIntentExtras() {
        text = getIntent().getStringExtra("Text");
        notifId = getIntent().getIntExtra("Id", 0);
        type = getIntent().getIntExtra("Type", -1);
        concertLink = getIntent().getStringExtra("ConcertLink");
        fromSimpleFragment = getIntent().getBooleanExtra("FromSimpleFragment", false);
    }

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Type 0 opens the ticket link. For type 2, newsId stays 0 until the fetchNewsId
            // response arrives, so an early tap opens news with id 0.
            if (type == 0) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(concertLink)));
            }
            if (type != 0 && type == 2) {
                Intent i = new Intent(InnerNotitficationDetail.this, NewsDetail.class);
                i.putExtra("id", newsId);
                startActivity(i);
            }
        }
    };

    /**
     * A subType of 2 queues and plays audio, and 3 opens the video screen; any other value,
     * including the initial 0, is ignored.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (subType == 2) {
                startSongService();
            } else if (subType == 3) {
                openVideo();
            }
        }
    };

    /**
     * Posts {"NotifId":"<id>"} and stores the numeric "NewsId" string from the reply. If the key
     * is missing, the JSONException is caught and newsId keeps its previous value.
     */
    private void fetchNewsId(int id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("NotifId", String.valueOf(id));
        // 1 = POST
        JsonObjectRequest jsonReq = new JsonObjectRequest(1,
                AppConfig.baseUrl + AppConfig.notifNewsIdPath, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            newsId = Integer.parseInt(response.getString("NewsId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showToast(getApplicationContext(),
                        getResources().getString(R.string.problem_conn), true);
            }
        });

        // Volley's DefaultRetryPolicy takes a timeout in milliseconds, a retry count and a backoff
        // multiplier: here a 500000 ms timeout and no retries. The other requests in this class
        // use the same policy.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        MyApplication.getInstance().getRequestQueue().add(jsonReq);
    }

    private void initViews() {
        readIntentExtras();

        ImageView backButton = (ImageView) findViewById(R.id.imageview_back);
        detailText = (TextView) findViewById(R.id.txt_notif_detail);
        actionButton = (Button) findViewById(R.id.btn_inner_notif_action);
        loadingView = (RotateLoading) findViewById(R.id.rotateloading_inner_notification_detail);
        imageView = (ImageView) findViewById(R.id.iv_inner_image);
        ImageView playIcon = (ImageView) findViewById(R.id.iv_play_inner_notif);

        // The literal string "null" is treated like a missing extra, leaving the layout's default
        // text in place.
        if (text != null && !text.equals("null")) {
            detailText.setText(text);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Only typed notifications are reported as seen; the message mode (-1) sends no seen
        // request.
        if (type != -1) {
            markNotificationSeen();
        }

        if (type == -1) {
            loadingView.start();
            loadMessage(notifId);
        } else if (type == 0) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("خرید بلیط");
        } else if (type == 1) {
            // For type 1 the button's visibility is left as the layout sets it, while the image
            // and play icon are shown.
            actionButton.setText("پخش");
            imageView.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.VISIBLE);
            loadNotificationDetail(notifId);
        } else if (type == 2) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("ادامه خبر");
            fetchNewsId(notifId);
        }

        // The same listener is attached for every type, but it only acts when type is 0 or 2.
        actionButton.setOnClickListener(actionClickListener);
        playIcon.setOnClickListener(playClickListener);
    }

    private void loadNotificationDetail(int id) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("NotifId", String.valueOf(id));

        JsonObjectRequest jsonReq = new JsonObjectRequest(1,
                AppConfig.baseUrl + AppConfig.notifDetailPath, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Keys are read in order, so a missing one throws and leaves the later
                            // fields and the image unloaded. The spinner is still stopped after
                            // the catch.
                            subType = response.getInt("SubType");
                            hasDownload = response.getBoolean("HasDownload");
                            imageUrl = response.getString("ImageUrl");
                            newsId = response.getInt("Id");
                            subTitle = response.getString("SubTitle");
                            title = response.getString("Title");
                            // The image skips the memory cache but is cached on disk
                            // (DiskCacheStrategy.ALL) and is cropped to fill the view.
                            ComponentProvider.getComponent(InnerNotitficationDetail.this).load(imageUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(imageView);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loadingView.stop();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showToast(getApplicationContext(),
                        getResources().getString(R.string.problem_conn), true);
                loadingView.stop();
            }
        });

        jsonReq.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        MyApplication.getInstance().getRequestQueue().add(jsonReq);

    }

    private void startSongService() {
        // Queues the item using fields from the detail response, with newsId as its id. The global
        // playback flags are then set before the service starts, so it sees them when it begins.
        AppUtils.addToQueue(newsId, title, imageUrl, subTitle, hasDownload);
        AppState.isPlaybackPaused = false;
        AppState.isActive = true;
        AppState.loadCount = 0;
        Intent serviceIntent = new Intent(this, SongService.class);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(serviceIntent);
    }

    private void loadMessage(int id) {

        // Unlike the other requests, this body carries an integer under "Id": id 5 gives {"Id":5}.
        Map<String, Integer> params = new HashMap<String, Integer>();
        params.put("Id", id);

        JsonObjectRequest jsonReq = new JsonObjectRequest(1,
                AppConfig.baseUrl + AppConfig.notifMessagePath, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // The reply's text is read from the lowercase "message" key and
                            // replaces whatever the extras had set.
                            detailText.setText(response.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loadingView.stop();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showToast(getApplicationContext(),
                        getResources().getString(R.string.problem_conn), true);
                loadingView.stop();
            }
        });

        jsonReq.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        MyApplication.getInstance().getRequestQueue().add(jsonReq);

    }

    private void markNotificationSeen() {
        // For type 2 and notifId 7, the body is {"Type":2,"NotificationId":"7","UserId":<stored
        // preference>}. The success reply is ignored; only a failure produces visible feedback.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Type", type);
        params.put("NotificationId", String.valueOf(notifId));
        params.put("UserId", AppConfig.getPreference("UserId"));

        JsonObjectRequest jsonReq = new JsonObjectRequest(1,
                AppConfig.baseUrl + AppConfig.notifSeenPath, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showToast(getApplicationContext(),
                        getResources().getString(R.string.problem_conn), true);
                loadingView.stop();
            }
        });

        jsonReq.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        MyApplication.getInstance().getRequestQueue().add(jsonReq);
    }

    private void openVideo() {
        Intent intent = new Intent(this, VideoFirst.class);
        Bundle extras = new Bundle();
        // Both extras come from the detail response, so opening the video before it arrives sends
        // id 0 and false.
        extras.putInt("Id", newsId);
        extras.putBoolean("HasDownload", hasDownload);
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and inflation so the views use it.
        ThemeHelper.applySavedTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_notitfication_detail_layout);
        // initViews reads the extras itself, so every request it starts uses the ids from this
        // launch's intent.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning from the news, video or link screens counts again.
        MyApplication.getInstance().logSelectContentSecond("جزییات نوتیف");
    }

}
