// Stand-in for ExoPlayer r1's MediaCodecVideoTrackRenderer (not served). Message 1 with a Surface
// sets the surface the video is drawn on.
package com.google.android.exoplayer;

import android.content.Context;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    /**
     * videoScalingMode is ignored here, while ExoPlayer applies it to the codec's output.
     */
    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, int videoScalingMode) {
        super(source);
    }
}
