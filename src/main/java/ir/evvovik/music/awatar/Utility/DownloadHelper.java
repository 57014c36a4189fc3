/*
 * Wraps the downloader from MyApplication.getFetch. enqueueDownload tags each request with the
 * media id and title as extras. The three queries each fetch the full download list and answer
 * through one callback method. checkDownloadById matches on the "id" extra, while
 * fetchDownloadById matches on the downloader's own id.
 */
package ir.evvovik.music.awatar.Utility;

import android.content.Context;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Extras;
import com.tonyodev.fetch2.Request;

import ir.evvovik.music.awatar.app.MyApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's access to the shared downloader (MyApplication.getFetch). Results come back on the main
 * thread through DownloadCallback; each call uses only the method it names.
 */
public class DownloadHelper {

    public interface DownloadCallback {
        void onResult(boolean exists);

        void onDownloadReceived(Download download);

        void onDownloadsReceived(List<Download> downloads);
    }

    /**
     * Queues url into filePath. The "id" extra (the media id) finds the download again and gives
     * its picture, and "title" is its name in the downloads screen.
     */
    public static void enqueueDownload(Context context, String url, String filePath, String id, String title) {
        Map<String, String> extras = new HashMap<>();
        extras.put("id", id);
        extras.put("title", title);
        Request request = new Request(url, filePath);
        request.setExtras(new Extras(extras));
        // No result or error callback is passed, so this method never learns whether the enqueue
        // succeeded.
        MyApplication.getInstance().getFetch().enqueue(request, null, null);
    }

    /**
     * Tells whether a download of the media id exists. The latest one's index in the list of
     * fetchAllDownloads is kept in AppState.downloadIndex.
     */
    public static void checkDownloadById(int id, DownloadCallback callback) {
        MyApplication.getInstance().getFetch().getDownloads(downloads -> {
            // Scans from the end, so the last match wins: with extras 5, 7, 5 at indexes 0 to 2, a
            // search for 5 stores 2. The id is compared as text, and an entry without an "id"
            // extra reads as "", which never equals a number.
            for (int i = downloads.size() - 1; i >= 0; i--) {
                if (downloads.get(i).getExtras().getString("id", "").equals(String.valueOf(id))) {
                    // Set before the callback runs, so the callback can already read it. When
                    // nothing matches, the field keeps its old value.
                    AppState.downloadIndex = i;
                    callback.onResult(true);
                    return;
                }
            }
            callback.onResult(false);
        });
    }

    public static void fetchAllDownloads(DownloadCallback callback) {
        MyApplication.getInstance().getFetch().getDownloads(callback::onDownloadsReceived);
    }

    /** Hands over the download with this download id, or null. */
    public static void fetchDownloadById(int id, DownloadCallback callback) {
        MyApplication.getInstance().getFetch().getDownloads(downloads -> {
            for (Download download : downloads) {
                if (download.getId() == id) {
                    callback.onDownloadReceived(download);
                    return;
                }
            }
            callback.onDownloadReceived(null);
        });
    }
}
