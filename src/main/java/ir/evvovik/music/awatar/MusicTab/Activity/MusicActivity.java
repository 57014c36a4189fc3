package ir.evvovik.music.awatar.MusicTab.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.evvovik.music.awatar.MusicTab.adapter.MusicPagerAdapter;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppState;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.PlaybackControls;
import ir.evvovik.music.awatar.Utility.Song;
import ir.evvovik.music.awatar.Utility.ThemeHelper;
import ir.evvovik.music.awatar.Utility.TimeUtils;
import ir.evvovik.music.awatar.app.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The full music player: one cover page per queue entry (swiping plays that entry), the title,
 * the transport buttons and a seek bar that follow SongService every 100 ms, and like and dislike
 * for a song of the content server, as VideoFirst has for a video. It closes when the service stops.
 */
public class MusicActivity extends AppCompatActivity implements Runnable {

    private ViewPager pager;
    private TextView titleView, artistView, timeView, durationView;
    private ImageButton playButton, pauseButton;
    private SeekBar seekBar;
    private TextView likeCountView, dislikeCountView;
    // The file id the shown like counts belong to.
    private int countsFileId;
    private final Handler handler = new Handler();

    private final BroadcastReceiver serviceStoppedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applySavedTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity_layout);
        boolean hasDownload = getIntent().getBooleanExtra("HasDownload", false);

        pager = findViewById(R.id.pager);
        titleView = findViewById(R.id.title);
        artistView = findViewById(R.id.artist);
        timeView = findViewById(R.id.time);
        durationView = findViewById(R.id.duration);
        playButton = findViewById(R.id.btn_play);
        pauseButton = findViewById(R.id.btn_pause);
        seekBar = findViewById(R.id.seekbar);
        likeCountView = findViewById(R.id.textView4);
        dislikeCountView = findViewById(R.id.textView5);

        pager.setAdapter(new MusicPagerAdapter(getSupportFragmentManager(), hasDownload, 0));
        pager.setCurrentItem(AppState.loadCount);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != AppState.loadCount) {
                    PlaybackControls.skipTo(MusicActivity.this, position);
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackControls.play(MusicActivity.this);
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackControls.pause(MusicActivity.this);
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackControls.skipNext(MusicActivity.this);
            }
        });
        findViewById(R.id.btn_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackControls.skipPrevious(MusicActivity.this);
            }
        });
        findViewById(R.id.like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLike(+1);
            }
        });
        findViewById(R.id.dislike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLike(-1);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                if (fromUser && AppConfig.player != null) {
                    AppConfig.player.seekTo(AppConfig.player.getDuration() * value / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        registerReceiver(serviceStoppedReceiver, new IntentFilter("ServiceNotRunning"));
        run();
    }

    @Override
    public void run() {
        if (AppState.pendingItems.size() > AppState.loadCount) {
            Song song = AppState.pendingItems.get(AppState.loadCount);
            titleView.setText(song.getTitle());
            artistView.setText(song.getArtist());
            findViewById(R.id.votes).setVisibility(song.isExplicit() ? View.VISIBLE : View.GONE);
            if (song.getSize() != countsFileId) {
                likeCountView.setText("");
                dislikeCountView.setText("");
            }
            if (pager.getCurrentItem() != AppState.loadCount) {
                pager.setCurrentItem(AppState.loadCount);
            }
        }
        // AppState.isVisible is the paused flag.
        playButton.setVisibility(AppState.isVisible ? View.VISIBLE : View.GONE);
        pauseButton.setVisibility(AppState.isVisible ? View.GONE : View.VISIBLE);
        if (AppConfig.player != null) {
            long position = AppConfig.player.getCurrentPosition();
            long duration = AppConfig.player.getDuration();
            timeView.setText(TimeUtils.formatDuration(position));
            durationView.setText(TimeUtils.formatDuration(duration));
            seekBar.setProgress(new TimeUtils().percentOf(position, duration));
        }
        handler.postDelayed(this, 100);
    }

    /**
     * Posts this user's vote (+1 or -1) for the song now playing, as VideoFirst.sendLike does, and
     * shows the counts the server answers. It needs a connection and a signed-in user.
     */
    private void sendLike(int value) {
        if (!AppConfig.isNetworkConnected(getApplicationContext())) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.SnackMessage), true);
            return;
        }
        if (!AppConfig.isUserLoggedIn()) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.MostSignIn), false);
            return;
        }
        final int fileId = AppState.pendingItems.get(AppState.loadCount).getSize();
        Map data = new HashMap<>();
        data.put("UserId", Integer.parseInt(AppConfig.getPreference("UserId")));
        data.put("FileId", fileId);
        data.put("Liked", value);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                AppConfig.serviceUrl + AppConfig.likeMediaMethod, new JSONObject(data),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        countsFileId = fileId;
                        likeCountView.setText(" + " + response.optInt("Liked"));
                        dislikeCountView.setText(" - " + response.optInt("DisLiked"));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.showToast(getApplicationContext(), getString(R.string.SnackMessage), true);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(this);
        unregisterReceiver(serviceStoppedReceiver);
        super.onDestroy();
    }
}
