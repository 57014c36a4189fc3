/*
 * Maps the notification's action strings to playback. Play, pause, next and previous go through
 * PlaybackControls; delete marks playback paused in AppState and stops SongService; open launches
 * MusicActivity for the current queue entry.
 */
package ir.evvovik.music.awatar.Reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.evvovik.music.awatar.MusicTab.Activity.MusicActivity;
import ir.evvovik.music.awatar.Utility.AppState;
import ir.evvovik.music.awatar.Utility.PlaybackControls;

/**
 * The buttons of SongService's notification: previous, pause, play, next, close (delete) and
 * open, the last one also for the album art and the notification itself.
 */
public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ir.evvovik.awatar.play".equals(action)) {
            PlaybackControls.play(context);
        } else if ("ir.evvovik.awatar.pause".equals(action)) {
            PlaybackControls.pause(context);
        } else if ("ir.evvovik.awatar.next".equals(action)) {
            PlaybackControls.skipNext(context);
        } else if ("ir.evvovik.awatar.previous".equals(action)) {
            PlaybackControls.skipPrevious(context);
        } else if ("ir.evvovik.awatar.delete".equals(action)) {
            // Stopping the service also removes its notification.
            AppState.isPlaybackPaused = true;
            context.stopService(new Intent(context, SongService.class));
        } else if ("ir.evvovik.awatar.open".equals(action) && AppState.pendingItems.size() > 0) {
            // Open is ignored while the queue is empty; otherwise the entry at AppState.loadCount
            // supplies the purchased flag that is passed as HasDownload.
            Intent player = new Intent(context, MusicActivity.class);
            player.putExtra("HasDownload", AppState.pendingItems.get(AppState.loadCount).isPurchased());
            // NEW_TASK is required because a BroadcastReceiver's context is not an Activity.
            player.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(player);
        }
    }
}
