// Stand-in for ExoPlayer r1's upstream.DefaultBandwidthMeter (not served): a transfer listener
// that reports nothing, because MediaPlayer does the transfers.
package com.google.android.exoplayer.upstream;

import android.os.Handler;

public class DefaultBandwidthMeter implements TransferListener {

    public interface EventListener {
    }

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    }
}
