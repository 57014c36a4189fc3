// Replacement for Fetch2's Download (Fetch2 is not served): a snapshot of one download's record.
package com.tonyodev.fetch2;

public class Download {
    final int id;
    final String url;
    final String file;
    final Extras extras;
    Status status = Status.QUEUED;
    long downloaded;
    long total = -1;

    Download(int id, String url, String file, Extras extras) {
        this.id = id;
        this.url = url;
        this.file = file;
        this.extras = extras;
    }

    Download copy() {
        Download d = new Download(id, url, file, extras);
        d.status = status;
        d.downloaded = downloaded;
        d.total = total;
        return d;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public Status getStatus() {
        return status;
    }

    /** Percent done, or -1 while the size is unknown. */
    public int getProgress() {
        if (status == Status.COMPLETED) {
            return 100;
        }
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }

    public Extras getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "Download(" + id + ", " + url + ", " + file + ", " + status + ")";
    }
}
