/*
 * Plays one video, either a stream or a downloaded file, through an ExoPlayer that is fed by a
 * single extractor sample source driving a video renderer and an audio renderer. Overlay controls
 * cover play and pause, seeking, locking, fullscreen, sharing and downloading. onCreate reads the
 * intent extras and prepares the player, then calls initViews, which wires the buttons and starts
 * the activity's own run() loop. For streams, onCreate also calls fetchVideoUrl, whose success
 * registers the activity as player listener and shows the video frame. The player and the playing
 * flag are static, so other classes reach them through getPlayer, setPlaying and
 * setNetworkConnected, and run() reads the flag every 100 ms to reset the play icon. onResume
 * rebuilds the renderers when online, onPause pauses, and onDestroy releases the player and stops
 * the loop.
 */
package ir.evvovik.music.awatar.VideoTab;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.PlayerControl;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.DownloadHelper;
import ir.evvovik.music.awatar.Utility.PlaybackControls;
import ir.evvovik.music.awatar.Utility.ShareHelper;
import ir.evvovik.music.awatar.Utility.ShareImageSaver;
import ir.evvovik.music.awatar.Utility.TimeUtils;
import ir.evvovik.music.awatar.Utility.ViewAnimations;
import ir.evvovik.music.awatar.app.MyApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONObject;

/**
 * Implements Runnable so the activity itself is the 100 ms UI refresh task posted to handler. It
 * implements ExoPlayer.Listener so it can be added to the player once the view request succeeds.
 */
public class PlayerActivity extends AppCompatActivity implements ExoPlayer.Listener, Runnable {

    //region Variables
    private static ExoPlayer player;

    /**
     * Read by run(): when false, the play icon is restored. It is written by the play button,
     * setPlaying and setNetworkConnected, and being static it outlives this activity instance.
     */
    private static boolean playing = true;
    /**
     * When true, showControls does nothing, so a touch does not bring the control bars back.
     */
    public static Boolean controlsLocked = false;
    private String fileId;
    private String title;
    private String description;
    private DefaultUriDataSource dataSource;
    private DefaultBandwidthMeter bandwidthMeter;
    private Uri videoUri;
    private boolean hasDownload;
    private String artist;

    private AspectRatioFrameLayout videoFrame;
    public ImageButton backButton;
    private ImageView lockButton;
    private ImageButton playButton;
    private TextView currentTimeView;
    private TextView durationView;
    private TextView titleView;
    private DiscreteSeekBar seekBar;
    private ImageView shareButton;
    private ImageView downloadButton;
    private ImageView coverImage;
    private Bundle extras;
    private SurfaceView surfaceView;
    private MediaCodecVideoTrackRenderer videoRenderer;
    private ExtractorSampleSource sampleSource;
    private MediaCodecAudioTrackRenderer audioRenderer;
    private DefaultAllocator allocator;
    /**
     * 1 MiB (1,048,576 bytes), the allocation size given to DefaultAllocator.
     */
    private final int bufferSize = 1024 * 1024 * 1;
    /**
     * Multiplied by bufferSize for the sample source's requested buffer: 16 × 1,048,576 =
     * 16,777,216 bytes.
     */
    private final int bufferSegments = 16;
    private String videoUriString;
    private LinearLayout bottomControl;
    private LinearLayout buttonBar;
    private LinearLayout topControl;
    private ImageView fullscreenButton;
    /**
     * Created while the activity is built on the main thread, so run() executes there and may
     * touch views.
     */
    private Handler handler = new Handler();
    private PlayerControl playbackControl;
    private boolean imageLoaded = false;
    private String imageUrl;
    private AppConfig appConfig = new AppConfig();
    /**
     * True when Uri names a local downloaded file. In that case no view request is sent, the
     * download button is hidden, and play works offline.
     */
    private Boolean isDownload;

    /**
     * Default value only; onCreate overwrites it with the HasDownload extra, which reads as false
     * when absent.
     */
    public PlayerActivity() {
        hasDownload = true;
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_layout);
        coverImage = (ImageView) findViewById(R.id.imegevideopalyer);
        shareButton = (ImageView) findViewById(R.id.share);
        // Requires the launching intent to carry extras, since every value below is read from
        // them; a missing boolean key reads as false.
        extras = getIntent().getExtras();
        fileId = extras.getString("Id");
        hasDownload = extras.getBoolean("HasDownload");
        title = extras.getString("Title");
        artist = extras.getString("Artist");
        description = extras.getString("Description");
        imageUrl = extras.getString("ImageUrl");
        isDownload = extras.getBoolean("IsDownload");
        videoUriString = extras.getString("Uri");
        // The key check, not a non-null value, decides the branch: with ImageUrl present the cover
        // loads and the share button stays, otherwise sharing is hidden.
        if (extras.containsKey("ImageUrl")) {
            // The size query is appended with '&', so ImageUrl is expected to contain a query
            // string already; for example 'x?id=5' becomes 'x?id=5&width=300&height=300'. The two
            // memory policies keep the image out of Picasso's memory cache for both reading and
            // storing.
            com.squareup.picasso.Picasso.get()
                    .load(imageUrl + "&width=300&height=300")
                    .placeholder(R.drawable.video_placeholder).fit()
                    .memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE, new com.squareup.picasso.MemoryPolicy[]{com.squareup.picasso.MemoryPolicy.NO_STORE})
                    .error(R.drawable.video_placeholder).into(coverImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // The loaded cover is saved for sharing and imageLoaded is set, which is what
                    // lets the share button proceed.
                    Bitmap bitmap = ((BitmapDrawable) coverImage.getDrawable()).getBitmap();
                    new ShareImageSaver().saveShareImage(bitmap);
                    imageLoaded = true;
                }

                // A failed load leaves imageLoaded false, so the share button keeps showing the
                // preparing toast.
                @Override
                public void onError(Exception e) {
                }
            });
        } else {
            shareButton.setVisibility(View.GONE);
        }
        // Two renderers, matching the video and audio renderers passed to prepare below.
        player = ExoPlayer.Factory.newInstance(2);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        allocator = new DefaultAllocator(bufferSize);
        bandwidthMeter = new DefaultBandwidthMeter(new Handler(), null);
        // Wraps the new player; initViews later replaces it with another PlayerControl for the
        // same player.
        playbackControl = new PlayerControl(player);
        // fileId is passed as the data source's user agent argument.
        dataSource = new DefaultUriDataSource(getApplicationContext(),
                bandwidthMeter, fileId);
        // Runs after the player exists, because initViews wraps it in a PlayerControl and starts
        // run(), which reads the player's position and duration.
        initViews();
        videoUri = Uri.parse(videoUriString);
        // The video and audio renderers share this one source, so both tracks come from the same
        // extraction of videoUri.
        sampleSource = new ExtractorSampleSource(videoUri, dataSource, allocator,
                bufferSize * bufferSegments);
        videoRenderer = new MediaCodecVideoTrackRenderer(getApplicationContext(), sampleSource, 2);
        audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource);
        player.prepare(videoRenderer, audioRenderer);
        // The surface reaches the video renderer as a player message; without it, decoded frames
        // have nowhere to be drawn.
        player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surfaceView.getHolder().getSurface());

        // Local files start at once and show the frame immediately, while streams first report the
        // view to the server, whose reply makes the frame visible.
        if (isDownload) {
            videoUri = Uri.fromFile(new File(videoUriString));
            videoUri = Uri.parse(videoUriString);
            player.setPlayWhenReady(true);
            findViewById(R.id.video_frame).setVisibility(View.VISIBLE);

        } else {
            fetchVideoUrl();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    player.setPlayWhenReady(true);
                }
            });
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {

    }

    /**
     * Only reached after fetchVideoUrl succeeds, since that is where this activity is added as a
     * listener.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Requests play again when play-when-ready is set and the state reaches STATE_READY.
        if (playWhenReady && playbackState == ExoPlayer.STATE_READY) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Lets other classes update the shared flag; passing false makes the next run() tick show the
     * play icon.
     */
    public static void setPlaying(boolean playing) {
        PlayerActivity.playing = playing;
    }

    /**
     * Called by PlaybackStateReceiver on every connectivity change. A lost network stops the
     * stream, so run() then switches the button back to the play icon.
     */
    public static void setNetworkConnected(boolean connected) {
        if (!connected) {
            playing = false;
        }
    }

    /**
     * Returns the last player created by any instance, or null before the first onCreate; after
     * onDestroy it is a released player.
     */
    public static ExoPlayer getPlayer() {
        return player;
    }

    @Override
    protected void onResume() {
        // The tracked screen name depends only on whether the IsNewsVideo key is present, not on
        // its value.
        if (extras.containsKey("IsNewsVideo")) {
            MyApplication.getInstance().trackScreen("در حال مشاهده ویدیو خبری");
        } else {
            MyApplication.getInstance().trackScreen("در حال مشاهده ویدیو");
        }
        // When online, the whole source and renderer chain is rebuilt from videoUri and
        // re-prepared, the surface is sent again and playback is requested. When offline, the
        // player is left as it was.
        if (AppConfig.isNetworkConnected(getApplicationContext())) {
            sampleSource = new ExtractorSampleSource(videoUri, dataSource, allocator,
                    bufferSize * bufferSegments);
            videoRenderer = new MediaCodecVideoTrackRenderer(getApplicationContext(), sampleSource, 2);
            audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource);
            player.prepare(videoRenderer, audioRenderer);
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surfaceView.getHolder().getSurface());
            player.setPlayWhenReady(true);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pauses through PlayerControl, which clears play-when-ready, so the play button's next
        // press takes the start branch.
        playbackControl.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the shared static player; the field keeps the released instance.
        if (player != null) {
            player.stop();
            player.removeListener(this);
            player.release();
        }
        // Stops the refresh loop so run() is not called on a destroyed activity.
        try {
            handler.removeCallbacks(this);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Reads the current display rotation rather than newConfig. Rotation 0 shows the
        // enter-fullscreen icon and 90 the exit icon, both keep a 1.3 aspect ratio, and 180 and
        // 270 change nothing.
        int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getOrientation();
        switch (rotation) {
            case Surface.ROTATION_0:
                videoFrame.setAspectRatio(1.3F);
                fullscreenButton.setImageResource(R.drawable.full_screen);
                break;
            case Surface.ROTATION_90:
                videoFrame.setAspectRatio(1.3F);
                fullscreenButton.setImageResource(R.drawable.exit_fullscreen);
                break;
            case Surface.ROTATION_180:
                break;
            case Surface.ROTATION_270:
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called from onTouchEvent when the top bar is not visible; the lock check stops all three
     * bars from sliding in.
     */
    private void showControls() {

        if (!controlsLocked) {
            ViewAnimations.slideInBottom(bottomControl, getApplicationContext());
            ViewAnimations.slideInTop(topControl, PlayerActivity.this);
            ViewAnimations.slideInTop(buttonBar, getApplicationContext());
        }
    }

    /**
     * Binds every control and its listener, and starts the run() loop. The first tick fires at
     * least 100 ms later on the main thread, by which time playButton and the other views below
     * are bound.
     */
    private void initViews() {
        MyApplication.getInstance().trackScreen("مشاهده صفحه پلیر ویدیو");
        MyApplication.getInstance().logSelectContentSecond("ویدیو پلیر");
        buttonBar = (LinearLayout) findViewById(R.id.btn);
        // When AppConfig holds a player, PlaybackControls is asked to pause it before the video
        // starts.
        if (AppConfig.player != null) {
            PlaybackControls.pause(getApplicationContext());
        }


        lockButton = (ImageView) findViewById(R.id.lock);
        currentTimeView = (TextView) findViewById(R.id.time);
        durationView = (TextView) findViewById(R.id.duration);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        videoFrame.setAspectRatio(1.3F);
        seekBar = (DiscreteSeekBar) findViewById(R.id.discrete2);
        // First tick of the loop; run() reposts itself, so the refresh repeats every 100 ms until
        // removed.
        handler.postDelayed(this, 100);
        // Progress is a percentage of the video's duration, from 0 to 100.
        seekBar.setMax(100);
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PlayerActivity.this.finish();
            }
        });
        downloadButton = (ImageView) findViewById(R.id.download);
        // Already downloaded files hide the download button.
        if (isDownload) {
            downloadButton.setVisibility(View.GONE);
        }
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates the VideoMy folder in external storage when it is absent, before any
                // permission check.
                File file = new File(Environment.getExternalStorageDirectory(), "VideoMy");
                if (!file.exists()) {
                    file.mkdirs();
                }
                try {
                    MyApplication.getInstance().trackEvent("دانلود", " دانلود ویدیو", "کاربر یک ویدیو را دانلود کرد");
                    MyApplication.getInstance().logSelectContentFirst("دانلود ویدیو");
                    AppConfig.premiumFlag = false;
                    // Without storage permission only a toast is shown. With it, the stream URL is
                    // queued to AppConfig.videoFolderPath plus the title plus '.mp4'; for example,
                    // title 'Rain' gives videoFolderPath + 'Rain.mp4'.
                    if (AppUtils.hasStoragePermission(PlayerActivity.this)) {
                        DownloadHelper.enqueueDownload(getApplicationContext(),
                                videoUriString,
                                AppConfig.videoFolderPath + title + ".mp4", fileId, title);
                    }
                    else {
                        AppUtils.showToast(PlayerActivity.this,
                                "برای دانلود فایل ها ابتدا لازم است از تنظیمات گوشی مجوز حافظه را به برنامه بدهید", true);
                    }
                } catch (Exception e) {
                    // Any exception from tracking or queuing ends in the generic try-again toast.
                    AppUtils.showToast(getApplicationContext(),
                            getResources().getString(R.string.try_again_later), true);
                }

            }
        });

        // Share is hidden when the HasDownload extra is false, independent of the image check in
        // onCreate.
        if (!hasDownload) {
            shareButton.setVisibility(View.GONE);
        }
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing waits for the cover image, since the Picasso success callback both saves
                // the share image and sets imageLoaded.
                if (imageLoaded) {
                    MyApplication.getInstance().trackEvent("اشتراک گذاری", "اشتراک گذاری ویدیو",
                            "کاربر یک ویدیو را اشتراک گذاشت  ");
                    MyApplication.getInstance().logSelectContentFirst("اشتراک گذاری ویدیو");
                    ShareHelper shareHelper = new ShareHelper();
                    // News videos go through shareVideoNews, and all others through shareMedia
                    // with type 1.
                    if (extras.containsKey("IsNewsVideo")) {
                        shareHelper.shareVideoNews(videoUriString, PlayerActivity.this, title, artist);
                    } else {
                        shareHelper.shareMedia(1, videoUriString, PlayerActivity.this, title, artist);
                    }
                } else {
                    AppUtils.showToast(getApplicationContext(),
                            getResources().getString(R.string.preparing_video), true);
                }
            }
        });
        // Replaces the PlayerControl created in onCreate with one wrapping the same player.
        playbackControl = new PlayerControl(player);
        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        playButton = (ImageButton) findViewById(R.id.play);
        topControl = (LinearLayout) findViewById(R.id.top_control);
        bottomControl = (LinearLayout) findViewById(R.id.bottom_control);
        fullscreenButton = (ImageView) findViewById(R.id.fullscreen);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Landscape is requested first, then adjusted by the current rotation: at 0 it
                // stays landscape, at 90 it becomes portrait, and at 180 or 270 the landscape
                // request stands.
                int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getOrientation();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                switch (rotation) {
                    case Surface.ROTATION_0:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_90:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Surface.ROTATION_180:
                        break;
                    case Surface.ROTATION_270:
                        break;
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The decision uses the player's play-when-ready state, not the static playing
                // flag, so it also follows pauses made through onPause.
                if (player.getPlayWhenReady()) {
                    playbackControl.pause();
                    playing = false;
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.play));
                } else {
                    // Starting a stream needs a network connection, a downloaded file does not;
                    // offline, only a toast is shown and the state is left unchanged.
                    if (!isDownload && !AppConfig.isNetworkConnected(getApplicationContext())) {
                        AppUtils.showToast(getApplicationContext(), getString(R.string.SnackMessage), true);
                    } else {
                        playing = true;
                        playbackControl.start();
                        playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_press));
                    }
                }
            }
        });
        // The bubble shows the remaining percentage: a value of 30 on max 100 is displayed as 70.
        this.seekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                return seekBar.getMax() - value;
            }
        });
        this.seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                // Stops the refresh loop during a drag so run() does not overwrite the thumb
                // position with the player's position.
                handler.removeCallbacks(PlayerActivity.this);
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    // Duration is divided by 100 before multiplying, in long arithmetic: 200,000
                    // ms at value 25 gives 2,000 × 25 = 50,000 ms. Only user drags seek; progress
                    // set by run() is ignored here.
                    long position = (player.getDuration() / 100) * value;
                    player.seekTo(position);
                }
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // Restarts the refresh loop 100 ms after the drag ends.
                handler.postDelayed(PlayerActivity.this, 100);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Any touch on the activity brings the controls back when the top bar is hidden, subject
        // to the lock.
        if (topControl.getVisibility() != View.VISIBLE) {
            showControls();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void run() {
        // Only the play icon is restored here; the pause icon is set only by the play button.
        if (!playing) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.play));
        }

        durationView.setText(TimeUtils.formatDuration(player.getDuration()));
        currentTimeView.setText(TimeUtils.formatDuration(player.getCurrentPosition()));

        TimeUtils utils = new TimeUtils();
        // A new TimeUtils is created on each tick to compute the percentage that drives the seek
        // bar.
        seekBar.setProgress(utils.percentOf(player.getCurrentPosition(), player.getDuration()));

        // Reposts itself, so the loop runs until removeCallbacks is called in onDestroy or at drag
        // start.
        handler.postDelayed(this, 100);
    }

    /**
     * Reports the view of fileId to the server by POSTing {"FileId": n}. fileId must parse as an
     * int, for example "42" becomes 42; otherwise parseInt throws NumberFormatException before any
     * request is sent.
     */
    public void fetchVideoUrl() {
        Map<String, Integer> params = new HashMap<String, Integer>();
        params.put("FileId", Integer.parseInt(fileId));
        String url = AppConfig.serviceUrl + AppConfig.viewMediaMethod;
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The response body is not read. Success only hands this activity to the
                        // player and shows the video frame; an error shows a try-again toast.
                        player.addListener(PlayerActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.video_frame).setVisibility(View.VISIBLE);
                            }
                        });


                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a toast is shown; the listener is not added and the frame is not
                // made visible here.
                AppUtils.showToast(getApplicationContext(),
                        getResources().getString(R.string.try_again_later), true);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        // A timeout of 500,000 ms, zero retries and a backoff multiplier of 1.0, so the request is
        // sent once.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                0, 1.0f));
        // Queued on the app-wide Volley queue, so the callbacks arrive after onCreate has already
        // requested playback.
        MyApplication.getInstance().getRequestQueue().add(jsonObjRequest);
    }
}
