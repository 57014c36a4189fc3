// Replacement for Fetch2's AbstractFetchListener (Fetch2 is not served): a FetchListener that ignores
// every event, for subclasses to override the ones they need.
package com.tonyodev.fetch2;

public abstract class AbstractFetchListener implements FetchListener {
    @Override public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) { }
    @Override public void onPaused(Download download) { }
    @Override public void onRemoved(Download download) { }
    @Override public void onDeleted(Download download) { }
}
