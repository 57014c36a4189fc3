// Stand-in for ExoPlayer r1's upstream.DataSource (not served).
package com.google.android.exoplayer.upstream;

/**
 * No methods here, unlike ExoPlayer's DataSource with open, read and close.
 */
public interface DataSource {
}
