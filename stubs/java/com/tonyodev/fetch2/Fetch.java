// Replacement for Fetch2's Fetch (Fetch2 is not served): a downloader of HTTP files into local files,
// with status, progress, pause/resume/retry/delete and listeners called on the main thread.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;

import java.util.List;

public interface Fetch {
    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    /** Hands all downloads to func on the main thread, right away when called there. */
    Fetch getDownloads(Func<List<Download>> func);

    /** Adding the same listener again has no effect. */
    Fetch addListener(FetchListener listener);

    Fetch removeListener(FetchListener listener);

    Fetch pause(int id);

    Fetch resume(int id);

    Fetch retry(int id);

    Fetch pauseAll();

    Fetch resumeAll();

    /** Stops and forgets every download and deletes their files. */
    Fetch deleteAll();

    class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new FetchImpl(configuration);
        }
    }
}
