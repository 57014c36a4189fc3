/*
 * RecyclerView adapter that shows fetch downloads as rows with a thumbnail, title, progress and a
 * play/pause button. It holds a list of DownloadEntry keyed by download id. upsertDownload and
 * onDownloadUpdated change that list and notify the view of the exact row affected. A row's button
 * pauses, resumes or retries the download through fetch, or plays a completed file: audio through
 * SongService by way of AppState, anything else in PlayerActivity.
 */
package ir.evvovik.music.awatar.DrawerMenu.Download;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.ArchiveVideoItem;
import ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.metadata.MetadataReader;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Reciver.SongService;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppState;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.ComponentProvider;
import ir.evvovik.music.awatar.Utility.Song;
import ir.evvovik.music.awatar.VideoTab.PlayerActivity;
import ir.evvovik.music.awatar.app.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.BatchViewHolder> {
    /**
     * Taken from the parent in createHolder, so it stays null until the first row view is created.
     * Binding and playback both depend on it.
     */
    Context context;
    private final List<DownloadEntry> items = new ArrayList<>();

    /**
     * Scratch field overwritten by every bind. Click handlers capture a local copy instead.
     */
    private DownloadEntry currentEntry;
    /**
     * Playback looks a completed file up by name only, under external storage in
     * rootFolder/musicFolder or rootFolder/videoFolder.
     */
    private String rootFolder = "awatar";
    private String musicFolder = "music";
    private String videoFolder = "video";


    public DownloadAdapter(List<Download> downloads) {
    }


    /**
     * Only the last path segment of the download's file is used. For ".../a.mp3" it looks for
     * <external>/awatar/music/a.mp3. A name that merely contains "mp3", such as "mp3mix.mp4", also
     * takes the music branch.
     */
    private void playDownloadedFile(int position) {
        DownloadEntry entry = items.get(position);
        File file = new File(entry.download.getFile());
        String[] parts = file.getPath().toString().split("/");
        if (parts[parts.length - 1].contains("mp3")) {
            //play music

            File path = new File(Environment.getExternalStorageDirectory() + "/" + rootFolder, musicFolder);

            MetadataReader metadataReader = new MetadataReader();
            File fileItem = new File(path.getPath().toString() + "/" + parts[parts.length - 1]);
            // A missing file shows an error toast and logs an event instead of playing.
            if (fileItem.exists()) {
                // A one-song queue is handed to the player through AppState. The url field
                // carries the file path.
                AppState.isActive = true;
                Song tempSong = new Song();
                // Each metadata call re-reads the file, and an unreadable tag leaves the artist or
                // title null.
                tempSong.setArtist(metadataReader.getArtist(path.getAbsolutePath().toString() + "/" + parts[parts.length - 1]));
                tempSong.setTitle(metadataReader.getTitle(path.getAbsolutePath().toString() + "/" + parts[parts.length - 1]));
                tempSong.setUrl(path.getPath().toString() + "/" + parts[parts.length - 1]);
                tempSong.setLocalFile(true);
                ArrayList<Song> songs = new ArrayList<>();
                songs.add(tempSong);
                AppState.pendingItems = songs;
                AppState.isPlaybackPaused = false;
                AppState.loadCount = 0;
                // Starts the service if it is not running. Otherwise the running service is
                // signalled through playHandler, and a null handler is ignored.
                if (!AppUtils.isServiceRunning(SongService.class.getName(), context)) {
                    Intent startServiceIntent = new Intent(context, SongService.class);
                    context.startService(startServiceIntent);
                } else {
                    try {
                        AppState.playHandler.sendMessage(AppState.playHandler.obtainMessage());
                    } catch (NullPointerException ex) {
                    }
                }
                AppUtils.showToast(context,context.getResources().getString(R.string.playing),false);
            } else {
                AppUtils.showToast(context, context.getResources().getString(R.string.problem_download), true);
                MyApplication.getInstance().logSelectContentThird("خطا در دانلود");

            }
        } else {
            //play video
            File videoPath = new File(Environment.getExternalStorageDirectory() + "/" + rootFolder, videoFolder);
            // Same name-only lookup as audio, this time in the video folder.
            File fileVideo = new File(videoPath.getPath().toString() + "/" + parts[parts.length - 1]);
            if (fileVideo.exists()) {
                ArchiveVideoItem videoItem = new ArchiveVideoItem();
                videoItem.setPath(videoPath.getPath().toString() + "/" + parts[parts.length - 1]);
                videoItem.setTitle(new File(videoPath.getPath().toString() + "/" + parts[parts.length - 1]).getName());
                // Builds a mini-kind frame thumbnail from the file, which can be null if no frame
                // can be read.
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath.getPath().toString() + "/" + parts[parts.length - 1],
                        MediaStore.Video.Thumbnails.MINI_KIND);
                videoItem.setThumbnail(thumbnail);
                // Extras for PlayerActivity: IsDownload marks a local file, Uri holds its path,
                // and the Id is a fixed "0".
                Bundle bundle = new Bundle();
                bundle.putBoolean("IsDownload", true);
                bundle.putString("Uri", videoItem.getPath());
                bundle.putString("Description", "");
                bundle.putString("Title", videoItem.getTitle());
                bundle.putString("Id", "0");
                Intent intent = new Intent(context, PlayerActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                AppUtils.showToast(context, context.getResources().getString(R.string.problem_download), true);
                MyApplication.getInstance().logSelectContentThird("خطا در دانلود");
            }

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BatchViewHolder holder, int position) {
        bindItem(holder, position);
    }

    // Mutation
    public void upsertDownload(Download download) {
        // Linear search by id. A new id is appended with notifyItemInserted at the last index. A
        // known id has its Download replaced and that one row redrawn, while its stored ETA and
        // rate are kept.
        boolean found = false;
        DownloadEntry entry = null;
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            DownloadEntry obj = items.get(i);
            if (obj.id == download.getId()) {
                found = true;
                entry = obj;
                index = i;
                break;
            }
        }
        if (!found) {
            entry = new DownloadEntry();
            entry.id = download.getId();
            entry.download = download;
            items.add(entry);
            notifyItemInserted(items.size() - 1);
        } else {
            entry.download = download;
            notifyItemChanged(index);
        }
    }

    // Fetch callback updates.
    public void onDownloadUpdated(Download download,
                                  long etaInMilliSeconds,
                                  long downloadedBytesPerSecond) {
        // Finds the row by id. REMOVED or DELETED status deletes the row, and any other status
        // stores the Download, ETA and rate and redraws the row. An id not in the list is ignored,
        // so an update never adds a row.
        for (int i = 0; i < items.size(); i++) {
            DownloadEntry obj = items.get(i);
            if (obj.id == download.getId()) {
                switch (download.getStatus()) {
                    case REMOVED:
                    case DELETED:
                        // Removing inside the loop is safe because the method returns right after.
                        items.remove(i);
                        notifyItemRemoved(i);
                        break;
                    default:
                        obj.download = download;
                        obj.etaMs = etaInMilliSeconds;
                        obj.bytesPerSecond = downloadedBytesPerSecond;
                        notifyItemChanged(i);
                }
                return;
            }
        }
    }

    public void bindItem(BatchViewHolder holder, final int position) {
        if (items != null) {
            currentEntry = items.get(position);
        }

        final Uri uri = Uri.parse(currentEntry.download != null ? currentEntry.download.getUrl() : "");
        final Status status = currentEntry.download.getStatus();
        // Loads the thumbnail from AppConfig.imageUrl plus the "id" extra and a fixed 150x150
        // size. For id "42" the URL ends "42&width=150&height=150". A missing id inserts a single
        // space.
        ComponentProvider.getComponent(this.context).load(AppConfig.imageUrl + currentEntry.download.getExtras().getString("id", " ") + "&width=" + 150 + "&height=" + 150).into(holder.thumbnailView);
        // The title comes from the download's "title" extra, with a single space when it is
        // missing.
        holder.nameView.setText(currentEntry.download.getExtras().getString("title", " "));
        // Download progress; -1 is shown as 0
        int progress = currentEntry.download.getProgress();
        if (progress == -1) {
            progress = 0;
        }
        holder.progressBar.setProgress(progress);
        holder.percentView.setText(context.getString(R.string.percent_progress, progress));
        // The light and dark themes use different play and pause drawables, chosen from the same
        // DOWNLOADING test.
        if (AppUtils.isLightTheme()) {

            // DOWNLOADING shows the pause icon. Every other status shows play.
            if (status == Status.DOWNLOADING) {
                holder.playPauseView.setImageResource(R.drawable.ic_pause_black_24dp99);
            } else {
                holder.playPauseView.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            }

        } else {
            if (status == Status.DOWNLOADING) {
                holder.playPauseView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.pause_dlm));
            } else {
                holder.playPauseView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.play_dlm));
            }
        }

        // Final copy so the click handler keeps this row's entry after currentEntry moves on.
        final DownloadEntry entry = currentEntry;
        // The click uses the bind-time status and the current position. FAILED, PAUSED and
        // DOWNLOADING each call a different fetch method with the entry id. COMPLETED plays the
        // downloaded file.
        holder.playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status holds one value, so at most one of these independent checks runs. A
                // failed retry call shows a connection toast.
                if (status == Status.FAILED) {
                    try {
                        MyApplication.getInstance().getFetch().retry(entry.id);
                    } catch (Exception e) {
                        AppUtils.showToast(context, context.getResources().getString(R.string.problem_conn), false);
                    }
                }
                if (status == Status.PAUSED) {
                    MyApplication.getInstance().getFetch().resume(entry.id);
                }
                if (status == Status.DOWNLOADING) {
                    MyApplication.getInstance().getFetch().pause(entry.id);
                }

                if (status == Status.COMPLETED) {
                    // The position is read at click time, so rows that moved after binding still
                    // play the right file.
                    playDownloadedFile(holder.getAdapterPosition());
                }


            }
        });
    }

    public BatchViewHolder createHolder(ViewGroup parent, int viewType) {
        // This is the only place the adapter's context is set.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_batch_layout, parent, false);
        return new BatchViewHolder(view);
    }

    public void clearItems() {
        items.clear();
        // Redraws every row, since all of them are gone.
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views once per holder, so binding does no view lookups.
     */
    static class BatchViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView percentView;
        private final ImageView playPauseView;
        private final ProgressBar progressBar;
        private final ImageView thumbnailView;

        public BatchViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.name);
            percentView = view.findViewById(R.id.darsad);
            playPauseView = view.findViewById(R.id.play_pause);
            progressBar = view.findViewById(R.id.progressBar);
            thumbnailView = view.findViewById(R.id.list_image);
        }
    }

    /**
     * One row: the fetch id, the latest Download, and the transfer estimate from progress
     * callbacks. The ETA defaults to -1 and the rate to 0 until progress arrives.
     */
    public static class DownloadEntry {
        public int id;
        public Download download;

        // Estimated time left in ms
        long etaMs = -1;

        // Bytes / second download rate
        long bytesPerSecond = 0;

        public DownloadEntry() {
        }

        @Override
        public boolean equals(Object obj) {
            // Equality and hash use only the id, so two entries for the same download are equal
            // whatever Download they hold.
            return obj == this || obj instanceof DownloadEntry && ((DownloadEntry) obj).id == this.id;
        }

        @Override
        public int hashCode() {
            return id;
        }

        /**
         * Gives an empty string while no Download is attached, otherwise the Download's own text.
         */
        public String toString() {
            if (download == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            sb.append(download.toString());
            return sb.toString();
        }
    }
}
