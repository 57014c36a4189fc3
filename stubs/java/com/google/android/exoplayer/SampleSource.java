// Stand-in for ExoPlayer r1's SampleSource (not served): where a renderer's media comes from.
package com.google.android.exoplayer;

import android.content.Context;
import android.net.Uri;

/**
 * Neither method exists in ExoPlayer's SampleSource.
 */
public interface SampleSource {
    Uri getUri();

    Context getContext();
}
