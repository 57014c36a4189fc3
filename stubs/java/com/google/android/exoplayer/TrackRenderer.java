// Stand-in for ExoPlayer r1's TrackRenderer (not served): a renderer keeps the source it plays;
// MediaPlayerExoPlayer reads the source's address from it.
package com.google.android.exoplayer;

/**
 * Lacks ExoPlayer's rendering methods.
 */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    final SampleSource source;

    TrackRenderer(SampleSource source) {
        this.source = source;
    }
}
