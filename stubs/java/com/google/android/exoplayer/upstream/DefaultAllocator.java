// Stand-in for ExoPlayer r1's upstream.DefaultAllocator (not served); MediaPlayer keeps its own
// buffers, so the size is not used.
package com.google.android.exoplayer.upstream;

public class DefaultAllocator implements Allocator {

    public DefaultAllocator(int individualAllocationSize) {
    }
}
