// Stand-in for ExoPlayer r1's upstream.Allocator (not served); MediaPlayer keeps its own buffers.
package com.google.android.exoplayer.upstream;

/**
 * No methods here; ExoPlayer's Allocator hands out and takes back buffers.
 */
public interface Allocator {
}
