/*
 * AppState.loadCount picks the entry of AppState.pendingItems whose title is shown, and
 * AppConfig.player is the shared player; the screen reads both but changes playback only through
 * PlaybackControls and the seek bar. onCreate builds the pager and controls and calls run once,
 * after which run re-posts itself on the handler. onDestroy removes that callback and the receiver
 * so neither outlives the activity.
 */
package ir.evvovik.music.awatar.MusicTab.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import ir.evvovik.music.awatar.MusicTab.adapter.MusicPagerAdapter;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppState;
import ir.evvovik.music.awatar.Utility.PlaybackControls;
import ir.evvovik.music.awatar.Utility.Song;
import ir.evvovik.music.awatar.Utility.ThemeHelper;
import ir.evvovik.music.awatar.Utility.TimeUtils;

/**
 * The full music player: one cover page per queue entry (swiping plays that entry), the title,
 * the transport buttons and a seek bar that follow SongService every 100 ms. It closes when the
 * service stops.
 */
public class MusicActivity extends AppCompatActivity implements Runnable {

    private ViewPager pager;
    private TextView titleView, artistView, timeView, durationView;
    private ImageButton playButton, pauseButton;
    private SeekBar seekBar;
    /**
     * Created on the thread running onCreate, the main thread, so run is posted back there and may
     * touch views.
     */
    private final Handler handler = new Handler();

    private final BroadcastReceiver serviceStoppedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Triggered by the "ServiceNotRunning" broadcast; the screen closes instead of showing
            // a stopped player.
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

        // Opened at the current entry so the first page shown matches what plays.
        pager.setAdapter(new MusicPagerAdapter(getSupportFragmentManager(), hasDownload, 0));
        pager.setCurrentItem(AppState.loadCount);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only a swipe by the user plays a new entry: when run moves the pager to
                // loadCount, the selected position equals loadCount and no skip is sent.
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
                // Only user drags seek, because the progress set by run arrives with fromUser
                // false. The bar runs from 0 to 100, so with a duration of 200000 ms a value of 25
                // seeks to 50000 ms.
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
        // The size check keeps get from failing when the queue is empty or not longer than
        // loadCount.
        if (AppState.pendingItems.size() > AppState.loadCount) {
            Song song = AppState.pendingItems.get(AppState.loadCount);
            titleView.setText(song.getTitle());
            artistView.setText(song.getArtist());
            if (pager.getCurrentItem() != AppState.loadCount) {
                pager.setCurrentItem(AppState.loadCount);
            }
        }
        // Exactly one of the two buttons is visible, chosen by AppState.isPlaybackPaused.
        playButton.setVisibility(AppState.isPlaybackPaused ? View.VISIBLE : View.GONE);
        pauseButton.setVisibility(AppState.isPlaybackPaused ? View.GONE : View.VISIBLE);
        // Without a player, the times and the seek bar keep their last values while the rest still
        // updates.
        if (AppConfig.player != null) {
            long position = AppConfig.player.getCurrentPosition();
            long duration = AppConfig.player.getDuration();
            timeView.setText(TimeUtils.formatDuration(position));
            durationView.setText(TimeUtils.formatDuration(duration));
            seekBar.setProgress(new TimeUtils().percentOf(position, duration));
        }
        // Re-posting from inside run is what keeps the loop alive; removeCallbacks in onDestroy
        // ends it.
        handler.postDelayed(this, 100);
    }

    @Override
    protected void onDestroy() {
        // Both are undone here so the handler stops calling into a destroyed activity and the
        // receiver is not leaked.
        handler.removeCallbacks(this);
        unregisterReceiver(serviceStoppedReceiver);
        super.onDestroy();
    }
}
