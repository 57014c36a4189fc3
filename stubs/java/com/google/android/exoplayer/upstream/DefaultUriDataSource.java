// Stand-in for ExoPlayer r1's upstream.DefaultUriDataSource (not served): keeps the context that
// MediaPlayer needs to open http, file and content addresses.
package com.google.android.exoplayer.upstream;

import android.content.Context;

public class DefaultUriDataSource implements DataSource {
    private final Context context;

    /**
     * listener and userAgent are dropped, though ExoPlayer's version uses both.
     */
    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
