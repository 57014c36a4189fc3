/*
 * Fluent builder: with creates it around an Intent aimed at AudioRecorderActivity, and each setter
 * writes one extra into that Intent and returns the builder. record sends the Intent with
 * startActivityForResult, so the result comes back to the given activity's onActivityResult with
 * the request code.
 */
package ir.evvovik.music.awatar.Game.Recorder;

import android.app.Activity;
import android.content.Intent;

import ir.evvovik.music.awatar.Game.Recorder.a.AudioSource;
import ir.evvovik.music.awatar.Game.Recorder.a.ChannelConfig;
import ir.evvovik.music.awatar.Game.Recorder.a.SampleRate;

/**
 * Collects the recorder's settings and opens AudioRecorderActivity with them as the extras it
 * reads: filePath, color, source, channel, sampleRate, autoStart, keepDisplayOn and second.
 */
public class RecordingBuilder {

    private final Activity activity;
    private final Intent intent;
    /**
     * Stays 0 unless setRequestCode is called; it is not an extra but the code passed to
     * startActivityForResult.
     */
    private int requestCode;

    private RecordingBuilder(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, AudioRecorderActivity.class);
    }

    public static RecordingBuilder with(Activity activity) {
        return new RecordingBuilder(activity);
    }

    /**
     * Setters may come in any order, and a repeated one overwrites the earlier extra; for example,
     * setColor(a).setColor(b) leaves b.
     */
    public RecordingBuilder setFilePath(String filePath) {
        intent.putExtra("filePath", filePath);
        return this;
    }

    public RecordingBuilder setColor(int color) {
        intent.putExtra("color", color);
        return this;
    }

    public RecordingBuilder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public RecordingBuilder setSource(AudioSource source) {
        intent.putExtra("source", source);
        return this;
    }

    public RecordingBuilder setChannel(ChannelConfig channel) {
        intent.putExtra("channel", channel);
        return this;
    }

    public RecordingBuilder setSampleRate(SampleRate sampleRate) {
        intent.putExtra("sampleRate", sampleRate);
        return this;
    }

    public RecordingBuilder setAutoStart(boolean autoStart) {
        intent.putExtra("autoStart", autoStart);
        return this;
    }

    // The longest recording in seconds; the recorder stops by itself after it.
    public RecordingBuilder setMaxDuration(int seconds) {
        intent.putExtra("second", seconds);
        return this;
    }

    public RecordingBuilder setKeepDisplayOn(boolean keepDisplayOn) {
        intent.putExtra("keepDisplayOn", keepDisplayOn);
        return this;
    }

    /**
     * Sends the Intent as it stands at this call; setters used afterwards change nothing already
     * sent.
     */
    public void record() {
        activity.startActivityForResult(intent, requestCode);
    }
}
