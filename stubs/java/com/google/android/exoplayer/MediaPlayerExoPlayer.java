// Part of the ExoPlayer r1 stand-in (not served): the player Factory.newInstance returns. It hands
// the work on to android.media.MediaPlayer: prepare opens the first renderer's address, the
// play-when-ready flag starts or pauses it, and MediaPlayer's events become ExoPlayer states.
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.concurrent.CopyOnWriteArrayList;

class MediaPlayerExoPlayer implements ExoPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private boolean prepared;
    private long pendingSeekMs = -1;
    private float volume = 1f;
    private Surface surface;
    private boolean surfaceSet;
    private int surfaceChecks;

    private final Runnable surfaceCheck = new Runnable() {
        @Override
        public void run() {
            // The surface of a SurfaceHolder becomes valid only once it is created, so it is
            // handed to MediaPlayer when that has happened (checked for up to 10 s).
            applySurface();
            if (surface != null && !surfaceSet && mediaPlayer != null && ++surfaceChecks < 50) {
                handler.postDelayed(this, 200);
            }
        }
    };

    @Override
    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        Uri uri = null;
        Context context = null;
        for (TrackRenderer renderer : renderers) {
            // Only the first renderer whose source has an address is played, and the other
            // renderers go unused, whereas ExoPlayer prepares every renderer it is given.
            if (renderer != null && renderer.source != null && renderer.source.getUri() != null) {
                uri = renderer.source.getUri();
                context = renderer.source.getContext();
                break;
            }
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
        } else {
            mediaPlayer.reset();
        }
        prepared = false;
        surfaceSet = false;
        if (uri == null) {
            setState(STATE_IDLE);
            return;
        }
        try {
            if (context != null) {
                mediaPlayer.setDataSource(context, uri);
            } else {
                mediaPlayer.setDataSource(uri.toString());
            }
            setState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            setState(STATE_IDLE);
            notifyError(new ExoPlaybackException("Cannot open " + uri + ": " + e));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.setVolume(volume, volume);
        if (pendingSeekMs >= 0) {
            mp.seekTo((int) pendingSeekMs);
            pendingSeekMs = -1;
        }
        applySurface();
        if (playWhenReady) {
            mp.start();
        }
        setState(STATE_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        setState(STATE_IDLE);
        notifyError(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra));
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setState(STATE_READY);
        }
        return false;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            if (prepared) {
                if (playWhenReady) {
                    if (state == STATE_ENDED) {
                        mediaPlayer.seekTo(0);
                        state = STATE_READY;
                    }
                    mediaPlayer.start();
                } else if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
            notifyState();
        }
        for (Listener listener : listeners) {
            // Here onPlayWhenReadyCommitted runs at once on the caller's thread, even when the
            // flag did not change; ExoPlayer calls it only once its playback thread has taken a
            // change.
            listener.onPlayWhenReadyCommitted();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        } else {
            pendingSeekMs = positionMs;
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        prepared = false;
        // stop here also clears playWhenReady, without notifying; ExoPlayer's stop leaves that
        // flag as it was.
        playWhenReady = false;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        handler.removeCallbacks(surfaceCheck);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        listeners.clear();
        state = STATE_IDLE;
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        // Only surface and volume messages are acted on here and all others are dropped, whereas
        // ExoPlayer passes every message to the target's handleMessage on its playback thread.
        if (target instanceof MediaCodecVideoTrackRenderer
                && messageType == MediaCodecVideoTrackRenderer.MSG_SET_SURFACE) {
            surface = (Surface) message;
            surfaceSet = false;
            surfaceChecks = 0;
            handler.removeCallbacks(surfaceCheck);
            surfaceCheck.run();
        } else if (target instanceof MediaCodecAudioTrackRenderer
                && messageType == MediaCodecAudioTrackRenderer.MSG_SET_VOLUME) {
            volume = (Float) message;
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(volume, volume);
            }
        }
    }

    @Override
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : UNKNOWN_TIME;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    private void applySurface() {
        if (mediaPlayer != null && surface != null && !surfaceSet && surface.isValid()) {
            mediaPlayer.setSurface(surface);
            surfaceSet = true;
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            notifyState();
        }
    }

    private void notifyState() {
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void notifyError(ExoPlaybackException error) {
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
    }
}
