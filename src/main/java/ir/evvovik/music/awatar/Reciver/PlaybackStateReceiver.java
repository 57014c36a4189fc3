/*
 * Reacts to connectivity broadcasts for the playback service and the video screen. When the
 * network drops, it lets syncServiceState decide between PlaybackControls.play and pause for the
 * current queue entry, stops PlayerActivity's player from resuming, and marks PlayerActivity
 * offline; when the network is back, it only marks PlayerActivity online. Nothing else is done on
 * reconnect, so playback stays paused until something else resumes it.
 */
package ir.evvovik.music.awatar.Reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppState;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.PlaybackControls;
import ir.evvovik.music.awatar.Utility.Song;
import ir.evvovik.music.awatar.VideoTab.PlayerActivity;

public class PlaybackStateReceiver extends BroadcastReceiver {
    /**
     * Set on every onReceive before syncServiceState runs, because syncServiceState has no context
     * parameter and reads this field.
     */
    private Context context;

    private void syncServiceState() {
        // Expects a non-null playlist and a valid AppState.loadCount. Nothing happens while
        // paused. It plays if the service isn't running or the song is a local file, and otherwise
        // pauses.
        if (AppState.pendingItems.size() > 0) {
            Song song = AppState.pendingItems.get(AppState.loadCount);
            if (!AppState.isPlaybackPaused) {
                if (!AppUtils.isServiceRunning(SongService.class.getName(), context) || song.isLocalFile()) {
                    PlaybackControls.play(context);
                } else {
                    PlaybackControls.pause(context);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Any other action is ignored, so the receiver can sit under a wider filter without side
        // effects.
        if (intent.getAction().equals(AppConfig.connectivityAction)) {
            if (AppConfig.isNetworkConnected(context.getApplicationContext()) == false) {
                syncServiceState();
                if (PlayerActivity.getPlayer() != null) {
                    PlayerActivity.getPlayer().setPlayWhenReady(false);
                }
                PlayerActivity.setNetworkConnected(false);
            } else {
                PlayerActivity.setNetworkConnected(true);
            }
        }
    }
}
