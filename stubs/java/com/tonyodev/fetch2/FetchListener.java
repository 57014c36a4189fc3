// Replacement for Fetch2's FetchListener (Fetch2 is not served): the events of a download, called on
// the main thread.
package com.tonyodev.fetch2;

/**
 * Declares only four callbacks; Fetch2's FetchListener also has others, such as onCompleted,
 * onError and onQueued.
 */
public interface FetchListener {
    void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    void onPaused(Download download);

    void onRemoved(Download download);

    void onDeleted(Download download);
}
