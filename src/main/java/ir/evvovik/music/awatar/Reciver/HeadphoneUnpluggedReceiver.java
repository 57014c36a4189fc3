/*
 * Pauses playback through PlaybackControls when the audio-becoming-noisy broadcast arrives, and
 * ignores any other action.
 */
package ir.evvovik.music.awatar.Reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import ir.evvovik.music.awatar.Utility.PlaybackControls;

/**
 * Registered by SongService: when the sound would move from headphones to the speaker, the music
 * is paused.
 */
public class HeadphoneUnpluggedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked because a registered receiver can be handed other broadcasts.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            PlaybackControls.pause(context);
        }
    }
}
