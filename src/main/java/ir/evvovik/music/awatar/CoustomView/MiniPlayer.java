/*
 * Shows a compact now-playing bar for the song at AppState.pendingItems[AppState.loadCount], with
 * its title, cover, play or pause button and a progress bar. A self-rescheduling Runnable runs on
 * an internal Handler every 100 ms. It re-reads the shared AppState, refreshes the views and shows
 * or hides the bar. Button clicks therefore only change playback and set button visibility at
 * once, and the next tick reconciles it. The loop starts in the constructor, restarts on attach
 * and stops on detach. The static fields isPlaying, currentArtUri and lastTitle are shared by
 * every instance and by any other code that reads them.
 */
package ir.evvovik.music.awatar.CoustomView;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import ir.evvovik.music.awatar.MusicTab.Activity.MusicActivity;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Reciver.SongService;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppState;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.ComponentProvider;
import ir.evvovik.music.awatar.Utility.ImageRequestBuilder;
import ir.evvovik.music.awatar.Utility.PlaybackControls;
import ir.evvovik.music.awatar.Utility.Song;
import ir.evvovik.music.awatar.Utility.TimeUtils;

import java.lang.ref.WeakReference;

public class MiniPlayer extends LinearLayout implements Runnable {

    public Context context;
    private LinearLayout mainLayout;

    private TextView titleView;
    public ImageView coverImage;
    public ImageView blurImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SmoothProgressBar progressBar;
    /**
     * Holds the view only weakly, so the listener does not keep the player alive by itself.
     */
    PlayerTouchListener touchListener=new PlayerTouchListener(this);

    /**
     * Starts at -1, which no queue index equals, so the first tick always sets the title and
     * artwork.
     */
    private int lastIndex = -1;
    public static Uri currentArtUri;
    /**
     * A swipe clears it, and so does a tick that finds SongService not running. Every tick that
     * finds playback not paused sets it. The refresh hides the bar while it is false.
     */
    public static boolean isPlaying;
    private float touchDownX;
    private float touchUpX;
    /**
     * Static, so the last shown title carries over to new instances; each tick compares the next
     * title against it to detect a song change.
     */
    private static String lastTitle = "";

    /**
     * Provides the player whose position and duration drive the progress bar.
     */
    AppConfig musicPlayer = new AppConfig();

    /**
     * Created with no Looper argument, so it runs callbacks on the looper of the thread that
     * constructs the view, normally the main thread where view updates must happen.
     */
    private final RefreshHandler handler = new RefreshHandler();


    private static class RefreshHandler extends Handler {
    }

    public MiniPlayer(Context context, AttributeSet attrs) {
        // The superclass gets the application context, while the passed context is kept in the
        // field and used for inflation and for starting services and activities.
        super(context.getApplicationContext());
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.mini_player_layout, this);
        this.initViews(context);
        // Starts the refresh loop; onAttachedToWindow removes this post before posting again, so
        // only one loop runs.
        handler.postDelayed(this, 100);
    }

    private void initViews(final Context context) {
        coverImage = (ImageView) findViewById(R.id.image);
        blurImage = (ImageView) findViewById(R.id.blure);
        playButton = (ImageButton) findViewById(R.id.btn_play);
        pauseButton = (ImageButton) findViewById(R.id.btn_pause);

        // Visibility is switched at once; the next tick resets it from AppState.isPlaybackPaused.
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackControls.pause(context);
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no running service there is nothing to resume, so the paused flag is
                // cleared and the service is started fresh.
                boolean serviceRunning = AppUtils.isServiceRunning(SongService.class.getName(), context);
                if (!serviceRunning) {
                    AppState.isPlaybackPaused = false;
                    Intent startBackgroundMusic = new Intent(context, SongService.class);
                    context.startService(startBackgroundMusic);
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                } else {
                    PlaybackControls.play(context);
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    // Streaming songs need a network, so when offline the song is paused again
                    // right after resuming and a message is shown. Requires loadCount to be a
                    // valid index into pendingItems.
                    if (!AppState.pendingItems.get(AppState.loadCount).isLocalFile())
                        if (!AppConfig.isNetworkConnected(getContext())) {
                            PlaybackControls.pause(getContext());
                            AppUtils.showToast(context, context.getString(R.string.SnackMessage), true);
                        }
                }

            }
        });
        progressBar = (SmoothProgressBar) findViewById(R.id.progressBar2);
        mainLayout = (LinearLayout) findViewById(R.id.mainlayout);
        mainLayout.setOnTouchListener(touchListener);

        titleView = (TextView) findViewById(R.id.title);
        // Opens the full player only for a song whose id is not -1 and passes its purchase state
        // as the HasDownload extra. NEW_TASK is set so the start works from a non-activity
        // context.
        mainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Song currentSong = AppState.pendingItems.get(AppState.loadCount);
                if (currentSong.getId() != -1) {
                    Intent in = new Intent(context, MusicActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("HasDownload", currentSong.isPurchased());
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    in.putExtras(bundle);
                    context.startActivity(in);
                }
            }
        });
    }

    /**
     * A static nested class, so it holds no implicit reference to the view; it reads and writes
     * the view's touch fields through the weak reference.
     */
    private static class PlayerTouchListener implements OnTouchListener {

        private WeakReference<MiniPlayer> playerRef;

        public PlayerTouchListener(MiniPlayer player) {
            playerRef = new WeakReference<MiniPlayer>(player);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            MiniPlayer player = playerRef.get();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Records where the finger went down; the horizontal distance at release
                    // decides between a swipe and a tap.
                    player.touchDownX = motionEvent.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    player.touchUpX = motionEvent.getX();
                    float deltaX = player.touchDownX - player.touchUpX;
                    // A move of more than 100 pixels in either direction counts as a swipe and
                    // only clears isPlaying; for example, down at 300 and up at 150 gives deltaX
                    // 150. The refresh sets isPlaying back to true whenever playback is not
                    // paused, so the bar stays hidden only while paused.
                    if (Math.abs(deltaX) > 100) {
                        if (deltaX < 0) { // swipe from left to right
                            isPlaying = false;
                            return true;
                        }
                        if (deltaX > 0) {
                            isPlaying = false;
                            return true;
                        }
                    } else {
                        // A short move counts as a tap and opens the full player the same way the
                        // layout's click listener does.
                        Song currentSong = AppState.pendingItems.get(AppState.loadCount);
                        if (currentSong.getId() != -1) {
                            Intent in = new Intent(player.getContext(), MusicActivity.class);
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("HasDownload", currentSong.isPurchased());
                            in.putExtras(bundle);
                            player.getContext().startActivity(in);
                        }
                    }


                    break;

            }
            // Returns true for every event, so this listener consumes the whole gesture.
            return true;
        }
    }

    /**
     * Local files get a fixed icon. Streamed songs get their cover URL with 100 by 100 size
     * parameters, or a placeholder when AppState.isActive is false. The size parameters are
     * appended with an ampersand, so the cover URL must already hold a query string. Any exception
     * is swallowed and the image keeps what it showed before.
     */
    public void loadCover(Context context) {
        try {
            Song currentSong = AppState.pendingItems.get(AppState.loadCount);
            ImageRequestBuilder<Drawable> builder;
            if (currentSong.isLocalFile()) {
                builder = ComponentProvider.getComponent(context).load(R.drawable.archiveicon);
            } else {
                currentArtUri = Uri.parse(currentSong.getCoverUrl() + "&width=100&height=100");
                if (!AppState.isActive) {
                    builder = ComponentProvider.getComponent(context).load(R.drawable.mini_micro);
                } else {
                    builder = ComponentProvider.getComponent(context).load(currentArtUri);
                }
            }
            builder.into(coverImage);
        } catch (Exception ex) {
        }
    }

    @Override
    public void run() {
        // With an empty queue nothing is updated, but the loop still reschedules itself at the
        // end.
        if (AppState.pendingItems.size() != 0) {
            coverImage = (ImageView) findViewById(R.id.image);
            blurImage = (ImageView) findViewById(R.id.blure);
            Song currentSong = AppState.pendingItems.get(AppState.loadCount);

            // The cover is reloaded on every tick, not only when the song changes.
            loadCover(context);
            // On an index change, the full title, artist and subtitle text is stored in lastTitle
            // and the artwork URI is rebuilt.
            if (AppState.loadCount != lastIndex) {
                lastIndex = AppState.loadCount;
                titleView.setText(currentSong.getTitle() + " " + currentSong.getArtist() + " " + currentSong.getSubtitle());
                lastTitle = titleView.getText().toString();

                AppUtils.loadAlbumArt(context, Long.valueOf(currentSong.getDuration()));
                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                currentArtUri = null;
                // Songs that are not online use the media-store album-art URI with the song's
                // getDuration value appended as the id. Online songs use the cover URL unchanged.
                if (!currentSong.isOnline()) {
                    currentArtUri = ContentUris.withAppendedId(sArtworkUri, currentSong.getDuration());
                } else {
                    currentArtUri = Uri.parse(currentSong.getCoverUrl());
                }

            }
            // Counts consecutive paused ticks in AppConfig.currentState and resets it to 0 while
            // playing; after one second paused it reaches about 10.
            if (AppState.isPlaybackPaused) {
                AppConfig.currentState++;
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);

            } else {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                isPlaying = true;
                AppConfig.currentState = 0;
            }


            // Replaces the full text set above with just the title and a trailing space, so the
            // full text only lives in lastTitle.
            titleView.setText(currentSong.getTitle() + " ");

            // Repeats the artwork refresh when the shown title is not contained in the previous
            // tick's text, which catches a song change that kept the same index. For example,
            // lastTitle "A B C" with title "D " triggers it, while title "A " does not.
            if (!lastTitle.contains(titleView.getText())) {

                lastIndex = AppState.loadCount;

                AppUtils.loadAlbumArt(context, Long.valueOf(currentSong.getDuration()));
                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                currentArtUri = null;
                if (!currentSong.isOnline()) {
                    currentArtUri = ContentUris.withAppendedId(sArtworkUri, currentSong.getDuration());
                } else {
                    currentArtUri = Uri.parse(currentSong.getCoverUrl());
                }

            }
            // Kept for the next tick's comparison.
            lastTitle = titleView.getText().toString();
            try {
                TimeUtils utils = new TimeUtils();
                // percentOf turns position and duration into the bar's value; any exception is
                // ignored and the bar keeps its last value.
                progressBar.setProgress(utils.percentOf(musicPlayer.player.getCurrentPosition(), musicPlayer.player.getDuration()));

            } catch (Exception ex) {

            }
            // A stopped service forces isPlaying to false and hides the bar; the bar shows only
            // while the service runs and isPlaying is true.
            boolean serviceRunning = AppUtils.isServiceRunning(SongService.class.getName(), context);
            if (!serviceRunning) {
                isPlaying = false;
            }
            if (serviceRunning && isPlaying) {
                mainLayout.setVisibility(View.VISIBLE);
            } else if (!isPlaying) {
                mainLayout.setVisibility(View.GONE);
            }
        }
        // refresh the player state every 100 ms
        handler.postDelayed(this, 100);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removes any pending post, including the constructor's, before posting again, so
        // reattaching never starts a second loop.
        handler.removeCallbacks(this);
        handler.postDelayed(this, 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        // the refresh stops while the view is off the window and starts again on attach
        handler.removeCallbacks(this);
        super.onDetachedFromWindow();
    }

}
