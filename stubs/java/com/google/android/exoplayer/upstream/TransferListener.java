// Stand-in for ExoPlayer r1's upstream.TransferListener (not served).
package com.google.android.exoplayer.upstream;

/**
 * No methods here; ExoPlayer's declares transfer callbacks.
 */
public interface TransferListener {
}
