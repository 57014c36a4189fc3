// Part of the Fetch2 replacement (Fetch2 is not served): the downloader behind Fetch. Each download is
// one HTTP GET on a worker thread, written into its file; paused downloads go on with a Range request.
// The records are kept as JSON in the app's files folder. Ids are handed out in order (0, 1, 2, ...)
// and only deleteAll removes records, so a download's id is also its index in getDownloads' list.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;

class FetchImpl implements Fetch {
    private interface Event {
        void send(FetchListener listener, Download download);
    }

    private final File store;
    private final ExecutorService executor;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** An event reaches the listeners there were when it happened. */
    private final Set<FetchListener> listeners = new CopyOnWriteArraySet<>();
    private final List<Download> downloads = new ArrayList<>();

    FetchImpl(FetchConfiguration configuration) {
        store = new File(configuration.context.getFilesDir(), "fetch_downloads.json");
        executor = Executors.newFixedThreadPool(Math.max(1, configuration.concurrentLimit), runnable -> {
            Thread thread = new Thread(runnable, "fetch");
            thread.setDaemon(true);
            return thread;
        });
        load();
    }

    @Override
    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        File parent = new File(request.file).getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            if (func2 != null) handler.post(() -> func2.call(Error.FILE_NOT_CREATED));
            return this;
        }
        Download download;
        synchronized (this) {
            // Ids here are list positions, while Fetch2 derives a request's id from its url and
            // file.
            int index = -1;
            for (int i = 0; i < downloads.size(); i++) {
                if (downloads.get(i).file.equals(request.file)) index = i;
            }
            // A request for a file already in the list replaces that download and keeps its id.
            download = new Download(index < 0 ? downloads.size() : downloads.get(index).id, request.url, request.file, request.extras);
            if (index < 0) {
                downloads.add(download);
            } else {
                downloads.get(index).status = Status.REMOVED;
                downloads.set(index, download);
            }
            save();
        }
        // No listener hears of the new download, unlike Fetch2, which reports it through onQueued.
        executor.execute(() -> run(download));
        if (func != null) handler.post(() -> func.call(request));
        return this;
    }

    @Override
    public Fetch getDownloads(Func<List<Download>> func) {
        List<Download> list = new ArrayList<>();
        synchronized (this) {
            for (Download download : downloads) list.add(download.copy());
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            func.call(list);
        } else {
            handler.post(() -> func.call(list));
        }
        return this;
    }

    @Override
    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    @Override
    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    @Override
    public synchronized Fetch pause(int id) {
        Download download = find(id);
        if (download != null && (download.status == Status.QUEUED || download.status == Status.DOWNLOADING)) {
            download.status = Status.PAUSED;
            save();
            notify(download, FetchListener::onPaused);
        }
        return this;
    }

    @Override
    public synchronized Fetch resume(int id) {
        return requeue(find(id), Status.PAUSED);
    }

    @Override
    public synchronized Fetch retry(int id) {
        return requeue(find(id), Status.FAILED);
    }

    @Override
    public synchronized Fetch pauseAll() {
        for (Download download : downloads) pause(download.id);
        return this;
    }

    @Override
    public synchronized Fetch resumeAll() {
        for (Download download : downloads) resume(download.id);
        return this;
    }

    @Override
    public synchronized Fetch deleteAll() {
        for (Download download : downloads) {
            download.status = Status.DELETED;
            new File(download.file).delete();
            notify(download, FetchListener::onDeleted);
        }
        downloads.clear();
        save();
        return this;
    }

    private Fetch requeue(Download download, Status from) {
        if (download != null && download.status == from) {
            download.status = Status.QUEUED;
            save();
            // Resuming or retrying tells no listener here; Fetch2 calls onResumed or onQueued.
            executor.execute(() -> run(download));
        }
        return this;
    }

    private Download find(int id) {
        for (Download download : downloads) {
            if (download.id == id) return download;
        }
        return null;
    }

    private void run(Download download) {
        File file = new File(download.file);
        HttpURLConnection connection = null;
        try {
            long from;
            synchronized (this) {
                if (download.status != Status.QUEUED) return;
                download.status = Status.DOWNLOADING;
                from = file.length() == download.downloaded ? download.downloaded : 0;
            }
            connection = (HttpURLConnection) new URL(download.url).openConnection();
            if (from > 0) connection.setRequestProperty("Range", "bytes=" + from + "-");
            int code = connection.getResponseCode();
            if (code / 100 != 2) throw new IOException("HTTP " + code);
            boolean append = from > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long length = connection.getContentLengthLong();
            long start = System.currentTimeMillis();
            long startBytes = append ? from : 0;
            int reported = -2;
            try (InputStream in = connection.getInputStream()) {
                OutputStream out = null;
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while (true) {
                        n = in.read(buffer);
                        synchronized (this) {
                            // A pause, delete or replacing request stops the worker here.
                            if (download.status != Status.DOWNLOADING) return;
                            if (out == null) {
                                out = new FileOutputStream(file, append);
                                download.downloaded = startBytes;
                                download.total = length < 0 ? -1 : startBytes + length;
                            }
                            if (n < 0) {
                                // Completion is only saved and no listener hears of it, whereas
                                // Fetch2 calls onCompleted.
                                download.total = download.downloaded;
                                download.status = Status.COMPLETED;
                                save();
                                return;
                            }
                            out.write(buffer, 0, n);
                            download.downloaded += n;
                        }
                        // Progress goes out on every change of the whole percent, whereas Fetch2
                        // reports it at a fixed interval.
                        if (download.getProgress() != reported) {
                            reported = download.getProgress();
                            long millis = Math.max(1, System.currentTimeMillis() - start);
                            long bytesPerSecond = (download.downloaded - startBytes) * 1000 / millis;
                            long eta = download.total < 0 || bytesPerSecond == 0 ? -1
                                    : (download.total - download.downloaded) * 1000 / bytesPerSecond;
                            Download snapshot = download.copy();
                            List<FetchListener> targets = new ArrayList<>(listeners);
                            handler.post(() -> {
                                for (FetchListener listener : targets) listener.onProgress(snapshot, eta, bytesPerSecond);
                            });
                        }
                    }
                } finally {
                    if (out != null) out.close();
                }
            }
        } catch (IOException e) {
            synchronized (this) {
                if (download.status == Status.DOWNLOADING) {
                    // Failures reach no listener here, whereas Fetch2 reports them through onError
                    // with an Error value.
                    download.status = Status.FAILED;
                    save();
                }
            }
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void notify(Download download, Event event) {
        Download snapshot;
        synchronized (this) {
            snapshot = download.copy();
        }
        List<FetchListener> targets = new ArrayList<>(listeners);
        handler.post(() -> {
            for (FetchListener listener : targets) event.send(listener, snapshot);
        });
    }

    private synchronized void save() {
        try {
            JSONArray array = new JSONArray();
            for (Download download : downloads) {
                array.put(new JSONObject()
                        .put("id", download.id).put("url", download.url).put("file", download.file)
                        .put("status", download.status.getValue()).put("downloaded", download.downloaded)
                        .put("total", download.total).put("extras", new JSONObject(download.extras.map)));
            }
            // Fetch2 keeps its records in an SQLite database instead.
            Files.write(store.toPath(), array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | IOException ignored) {
        }
    }

    /** Downloads that were running when the app last stopped are queued again. */
    private synchronized void load() {
        try {
            if (!store.exists()) return;
            JSONArray array = new JSONArray(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Map<String, String> extras = new HashMap<>();
                JSONObject e = o.getJSONObject("extras");
                for (Iterator<String> keys = e.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    extras.put(key, e.getString(key));
                }
                Download download = new Download(o.getInt("id"), o.getString("url"), o.getString("file"), new Extras(extras));
                for (Status status : Status.values()) {
                    if (status.getValue() == o.getInt("status")) download.status = status;
                }
                download.downloaded = o.getLong("downloaded");
                download.total = o.getLong("total");
                downloads.add(download);
                if (download.status == Status.QUEUED || download.status == Status.DOWNLOADING) {
                    download.status = Status.QUEUED;
                    executor.execute(() -> run(download));
                }
            }
        } catch (JSONException | IOException ignored) {
        }
    }
}
