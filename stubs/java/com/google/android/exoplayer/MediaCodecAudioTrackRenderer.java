// Stand-in for ExoPlayer r1's MediaCodecAudioTrackRenderer (not served). Message 1 with a Float
// sets the volume.
package com.google.android.exoplayer;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    public static final int MSG_SET_VOLUME = 1;

    public MediaCodecAudioTrackRenderer(SampleSource source) {
        super(source);
    }
}
