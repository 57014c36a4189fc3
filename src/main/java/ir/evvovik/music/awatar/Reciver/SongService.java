/*
 * A background service that plays the current entry of AppState.pendingItems through the shared
 * AppConfig.player and keeps an ongoing notification whose buttons send broadcasts to
 * NotificationBroadcast. onCreate builds or reuses the player, registers this service as its
 * listener, and starts listening for connectivity changes. onStartCommand starts the first track,
 * posts the notification and installs two handlers in AppState: playHandler reloads whatever
 * loadCount points to, and commandHandler switches between play and pause. Player events drive the
 * queue: an ended track or a player error moves to the next one through PlaybackControls.
 * Audio-focus changes pause, resume or duck the volume. onDestroy releases the player and sets
 * AppConfig.player to null, which the null checks elsewhere in this class depend on.
 */
package ir.evvovik.music.awatar.Reciver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.PlayerControl;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.metadata.MetadataReader;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppState;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.PlaybackControls;
import ir.evvovik.music.awatar.Utility.Song;
import ir.evvovik.music.awatar.app.MyApplication;

import java.util.Timer;
import java.util.TimerTask;

public class SongService extends Service implements AudioManager.OnAudioFocusChangeListener, ExoPlayer.Listener {
    /**
     * The same id is passed to startForeground and to the Picasso target, so a late-arriving cover
     * image updates this notification instead of posting a second one.
     */
    int notificationId = 1111;
    /**
     * Only assigned on API 26 and later; before that it stays null when passed to the builder.
     */
    String channelId;
    private Timer progressTimer;
    private PlayerControl playerController;
    private MediaCodecAudioTrackRenderer mediaSource;
    /**
     * Filled in onCreate from AppUtils.isApiAtLeastJellyBean and checked before every
     * bigContentView write, so older devices get only the small layout.
     */
    private static boolean bigViewSupported;
    private BroadcastReceiver broadcastReceiver;
    private HeadphoneUnpluggedReceiver headphoneReceiver;
    private AudioManager audioManager;
    int audioFocusResult;
    private RemoteControlClient remoteControlClient;

    /**
     * Builds a fresh extractor pipeline for song.getUrl(), hands it to the shared player as its
     * only renderer and sets it to start as soon as it is ready. The renderer is kept in
     * mediaSource because onAudioFocusChange sends volume messages to it, so it must always be the
     * renderer that is currently playing.
     */
    private void startPlayback(String url, Song song) {

        AppConfig.player.seekTo(0L);
        // Buffer memory is handed out in 1048576-byte (1 MiB) blocks, and the sample source below
        // may hold up to 16 * 1024 * 1024 bytes, i.e. 16 such blocks.
        DefaultAllocator allocator = new DefaultAllocator(1048576);
        // The song id, turned into text, is passed as the data source's user-agent string.
        DefaultUriDataSource dataSource = new DefaultUriDataSource(getApplicationContext(), null, song.getId() + "");
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(song.getUrl()), dataSource, allocator, 16 * 1024 * 1024);
        mediaSource = new MediaCodecAudioTrackRenderer(sampleSource);
        // Preparing again replaces whatever renderer the previous track used.
        AppConfig.player.prepare(new TrackRenderer[]{mediaSource});
        AppConfig.player.setPlayWhenReady(true);


        SongService.ProgressTimerTask progressTask = new SongService.ProgressTimerTask();
        // Runs every 100 ms starting immediately; each call adds one more task, and all of them
        // stop when onDestroy cancels the timer.
        progressTimer.scheduleAtFixedRate(progressTask, 0, 100);
    }

    private static class ProgressTimerTask extends TimerTask {
        public void run() {
        }
    }

    /**
     * Returns without doing anything if the queue is null or empty. Otherwise it builds the
     * notification from the entry at loadCount: buttons, cover art, play/pause visibility and
     * text. Online covers are loaded by Picasso in the background, and when the image arrives
     * Picasso re-posts the notification under notificationId. startForeground is called last, so
     * each call replaces the posted notification.
     */
    @SuppressLint("NewApi")
    private void showNotification() {
        if (AppState.pendingItems == null) {
            return;
        } else if (AppState.pendingItems.size() == 0) {
            return;
        }
        String title = AppState.pendingItems.get(AppState.loadCount).getTitle();
        String album = AppState.pendingItems.get(AppState.loadCount).getSubtitle();
        // Both views inflate the same layout; they are separate instances so each can carry its
        // own click intents, images and text.
        RemoteViews smallContentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);
        RemoteViews bigContentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // This runs on every refresh, and creating a channel whose id already exists does not add
        // a second one.
        if (Build.VERSION.SDK_INT >= 26) {
            channelId = "awatar";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "my_channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.awatar_l)
                .setContentTitle((CharSequence) title)
                .setOngoing(true)
                .build();
        // The button intents must be attached before the views are assigned to the notification
        // below.
        attachButtonIntents(smallContentView);
        attachButtonIntents(bigContentView);
        notification.contentView = smallContentView;
        if (bigViewSupported) {
            notification.bigContentView = bigContentView;
        }
        // Offline entries get art from a local source: local files from the file's metadata,
        // others by the id in getDuration(). Any failure there is swallowed, so the notification
        // is still posted, just without art.
        if (AppState.pendingItems.get(AppState.loadCount).isOnline() == false) {
            try {

                Bitmap albumArtBitmap;
                if (AppState.pendingItems.get(AppState.loadCount).isLocalFile()) {
                    albumArtBitmap = new MetadataReader().loadCover(AppState.pendingItems.get(AppState.loadCount).getUrl());
                    if (albumArtBitmap != null) {
                        notification.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumArtBitmap);
                        if (bigViewSupported) {
                            notification.bigContentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumArtBitmap);
                        }
                    }
                } else {
                    long albumId = AppState.pendingItems.get(AppState.loadCount).getDuration();
                    albumArtBitmap = AppUtils.loadAlbumArt(this.getApplicationContext(), albumId);
                    if (albumArtBitmap != null) {
                        notification.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumArtBitmap);
                        if (bigViewSupported) {
                            notification.bigContentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumArtBitmap);
                        }
                    }
                }
            } catch (Exception e) { }
        } else {
            // The size parameters are appended directly to the value from getCoverUrl().
            com.squareup.picasso.Picasso.get().load(AppState.pendingItems.get(AppState.loadCount).getCoverUrl() + "&width=100&height=100").into(notification.contentView, R.id.imageViewAlbumArt, notificationId, notification);
        }
        // Paused shows only Play and playing shows only Pause. commandHandler flips
        // isPlaybackPaused and then calls this method, which is how the two buttons swap places.
        if (AppState.isPlaybackPaused) {
            notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            if (bigViewSupported) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            }
        } else {
            notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
            if (bigViewSupported) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
            }
        }

        notification.contentView.setTextViewText(R.id.textSongName, title);
        notification.contentView.setTextViewText(R.id.textAlbumName, album);
        if (bigViewSupported) {
            notification.bigContentView.setTextViewText(R.id.textSongName, title);
            notification.bigContentView.setTextViewText(R.id.textAlbumName, album);
        }

        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // Reusing the same id makes each refresh replace the foreground notification instead of
        // stacking new ones.
        startForeground(notificationId, notification);
    }

    /**
     * Asks for long-term music focus; returns true only when the request is granted, and stores
     * the raw result in audioFocusResult.
     */
    private boolean requestAudioFocus() {
        audioFocusResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void abandonAudioFocus() {
        audioManager.abandonAudioFocus(this);
    }

    /**
     * Each button gets an explicit broadcast to NotificationBroadcast, told apart only by its
     * action string. The album art and the notification root share one open-player intent.
     */
    public void attachButtonIntents(RemoteViews remoteViews) {
        Intent previous = new Intent("ir.evvovik.awatar.previous");
        previous.setClass(this, NotificationBroadcast.class);
        Intent delete = new Intent("ir.evvovik.awatar.delete");
        delete.setClass(this, NotificationBroadcast.class);
        Intent pause = new Intent("ir.evvovik.awatar.pause");
        pause.setClass(this, NotificationBroadcast.class);
        Intent next = new Intent("ir.evvovik.awatar.next");
        next.setClass(this, NotificationBroadcast.class);
        Intent play = new Intent("ir.evvovik.awatar.play");
        play.setClass(this, NotificationBroadcast.class);
        Intent openPlayer = new Intent("ir.evvovik.awatar.open");
        openPlayer.setClass(this, NotificationBroadcast.class);
        // All six PendingIntents use request code 0; they stay distinct because their actions
        // differ, and FLAG_UPDATE_CURRENT reuses an existing one with the same action.
        remoteViews.setOnClickPendingIntent(R.id.btnPrevious, PendingIntent.getBroadcast(this.getApplicationContext(), 0, previous, PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.btnDelete, PendingIntent.getBroadcast(this.getApplicationContext(), 0, delete, PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.btnPause, PendingIntent.getBroadcast(this.getApplicationContext(), 0, pause, PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.btnNext, PendingIntent.getBroadcast(this.getApplicationContext(), 0, next, PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.btnPlay, PendingIntent.getBroadcast(this.getApplicationContext(), 0, play, PendingIntent.FLAG_UPDATE_CURRENT));
        PendingIntent openPlayerIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, openPlayer, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.imageViewAlbumArt, openPlayerIntent);
        remoteViews.setOnClickPendingIntent(R.id.notif, openPlayerIntent);
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    /**
     * An entry that fails to play is skipped, so the queue moves on instead of stalling on a
     * broken item.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        PlaybackControls.skipNext(getApplicationContext());
        AppConfig.player.seekTo(0L);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // When a track ends, playback moves to the next entry and rewinds to the start.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            PlaybackControls.skipNext(getApplicationContext());
            AppConfig.player.seekTo(0L);
        }
        // Each time the player becomes ready, focus is either requested or abandoned, depending on
        // AppConfig.player.getPlayWhenReady().
        if (playbackState == ExoPlayer.STATE_READY) {
            if (AppConfig.player.getPlayWhenReady() == true) {
                requestAudioFocus();
            } else {
                abandonAudioFocus();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // A player left from an earlier run is reused; a new one is created with a renderer count
        // of 2.
        if (AppConfig.player == null) {
            AppConfig.player = ExoPlayer.Factory.newInstance(2);
        }
        playerController = new PlayerControl(AppConfig.player);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Must be set before the first showNotification call, which happens in onStartCommand.
        bigViewSupported = AppUtils.isApiAtLeastJellyBean();
        progressTimer = new Timer();
        // Registering the listener is what routes onPlayerStateChanged and onPlayerError to this
        // service.
        AppConfig.player.addListener(this);
        // While the service runs, connectivity changes go to PlaybackStateReceiver; onDestroy
        // unregisters it.
        broadcastReceiver = new PlaybackStateReceiver();
        registerReceiver(broadcastReceiver, new IntentFilter(AppConfig.connectivityAction));
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Setting the shared player to null is the signal checked by commandHandler,
        // onAudioFocusChange and the delayed network check, so they do nothing after this point.
        if (AppConfig.player != null) {
            AppConfig.player.stop();
            AppConfig.player.release();
            AppConfig.player = null;
            try {
                abandonAudioFocus();
            } catch (Exception e) {
            }
            sendBroadcast(new Intent("ServiceNotRunning"));
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        // Cancelling the timer discards every progress task scheduled by startPlayback.
        progressTimer.cancel();
        try {
            // headphoneReceiver is only registered in onStartCommand; if no start command ever
            // arrived, unregistering throws and the exception is swallowed.
            unregisterReceiver(headphoneReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flags, int startId) {
        audioManager.registerRemoteControlClient(remoteControlClient);
        headphoneReceiver = new HeadphoneUnpluggedReceiver();
        // ACTION_AUDIO_BECOMING_NOISY is sent when audio output is about to leave headphones;
        // HeadphoneUnpluggedReceiver handles it.
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(headphoneReceiver, intentFilter);
        MyApplication.getInstance().trackEvent("اجرا شدن  موسیقی","کلیک برای اجرا موسیقی","کاربر یک موسیقی را اجرا کرد");
        try {
            // One second after start, a missing network stops the new track from playing; the
            // delay gives startPlayback time to prepare first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.player != null) {
                        if (AppConfig.isNetworkConnected(getApplicationContext()) == false) {
                            AppConfig.player.setPlayWhenReady(false);
                        }
                    }
                }
            }, 1000);
        } catch (Exception e) {
        }
        try {
            // Plays pendingItems at loadCount. An empty queue or an out-of-range index throws
            // here; the stack trace is printed and the service keeps running with nothing playing.
            Song song = AppState.pendingItems.get(AppState.loadCount);
            String url = song.getUrl();
            startPlayback(url, song);
            showNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Other code sends a message here after changing loadCount; the notification is refreshed
        // first, then the new entry is loaded.
        AppState.playHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                Song song = AppState.pendingItems.get(AppState.loadCount);
                String url = song.getUrl();
                showNotification();
                try {
                    startPlayback(url, song);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });
        // message.obj must be a String. It is compared, ignoring case, with the localized play and
        // pause resource strings. Any other text only refreshes the notification; if the player is
        // already released, nothing happens at all.
        AppState.commandHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                String inputMessage = (String) message.obj;
                if (AppConfig.player == null) {
                    return false;
                }
                if (inputMessage.equalsIgnoreCase(getResources().getString(R.string.play))) {
                    AppState.isPlaybackPaused = false;
                    playerController.start();
                } else if (inputMessage.equalsIgnoreCase(getResources().getString(R.string.pause))) {
                    AppState.isPlaybackPaused = true;
                    playerController.pause();
                }
                showNotification();
                return false;
            }
        });

        // START_STICKY lets the system recreate the service after it is killed; the intent is
        // never read, so a null restart intent causes no problem.
        return START_STICKY;
    }

    @Override
    public void onAudioFocusChange(int i) {
        // Focus gain resumes playback at full volume (1.0). Permanent or temporary loss pauses and
        // marks playback as paused. A duck request drops the volume to 0.2, i.e. 20%, until focus
        // returns.
        switch (i) {
            case AudioManager.AUDIOFOCUS_GAIN:
                playerController.start();
                AppState.isPlaybackPaused = false;
                if (AppConfig.player == null) {
                    break;
                }

                // message type 1 sets the renderer's volume
                AppConfig.player.sendMessage(mediaSource, 1, 1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                playerController.pause();
                AppState.isPlaybackPaused = true;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (AppConfig.player == null) {
                    break;
                }

                AppConfig.player.sendMessage(mediaSource, 1, 0.2f);
                break;
        }
    }
}
