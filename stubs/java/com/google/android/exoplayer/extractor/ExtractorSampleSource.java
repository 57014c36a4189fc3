// Stand-in for ExoPlayer r1's ExtractorSampleSource (not served): the address to play and the
// data source it is read through; MediaPlayer does the extracting.
package com.google.android.exoplayer.extractor;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public class ExtractorSampleSource implements SampleSource {
    private final Uri uri;
    private final DataSource dataSource;

    /**
     * allocator and requestedBufferSize are ignored here, while ExoPlayer buffers the extracted
     * samples through them.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public Context getContext() {
        return dataSource instanceof DefaultUriDataSource ? ((DefaultUriDataSource) dataSource).getContext() : null;
    }
}
