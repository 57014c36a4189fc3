/*
 * play and pause send words read from string resources. The skip methods work out an index with
 * wrap-around, store it in AppState.loadCount and clear the paused flag before signalling.
 */
package ir.evvovik.music.awatar.Utility;

import android.content.Context;
import android.os.Handler;

import ir.evvovik.music.awatar.R;

/**
 * Drives SongService through the handlers it installs in AppState: commandHandler takes the
 * play or pause word, and any message to playHandler plays the queue entry at AppState.loadCount.
 * Before the service has started there is no handler, and nothing happens.
 */
public class PlaybackControls {

    public static void play(Context context) {
        sendCommand(context.getString(R.string.play));
    }

    public static void pause(Context context) {
        sendCommand(context.getString(R.string.pause));
    }

    /**
     * Moves to the next queue entry; after the last one the queue starts again from the first.
     */
    public static void skipNext(Context context) {
        // An empty queue would make the modulo below divide by zero, so nothing moves.
        if (AppState.pendingItems.size() == 0) {
            return;
        }
        // With 4 entries and loadCount 3, (3 + 1) % 4 gives 0.
        skipTo(context, (AppState.loadCount + 1) % AppState.pendingItems.size());
    }

    /**
     * Moves to the previous queue entry; before the first one comes the last.
     */
    public static void skipPrevious(Context context) {
        if (AppState.pendingItems.size() == 0) {
            return;
        }
        // Adding the size before subtracting keeps the sum non-negative, since Java's % keeps the
        // sign of its left side. With 4 entries and loadCount 0, (0 + 4 - 1) % 4 gives 3, where (0
        // - 1) % 4 would give -1.
        skipTo(context, (AppState.loadCount + AppState.pendingItems.size() - 1) % AppState.pendingItems.size());
    }

    /**
     * Plays the queue entry at index.
     */
    public static void skipTo(Context context, int index) {
        // Callers pass an index inside the queue. loadCount and the paused flag change before the
        // handler check, so they change even when no handler is installed.
        AppState.loadCount = index;
        AppState.isPlaybackPaused = false;
        Handler handler = AppState.playHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    private static void sendCommand(String command) {
        Handler handler = AppState.commandHandler;
        if (handler != null) {
            // The command travels as the message's obj, with what set to 0.
            handler.sendMessage(handler.obtainMessage(0, command));
        }
    }
}
