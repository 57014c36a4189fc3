/*
 * Shows the mp4 files from the app's video folder on external storage in a list. onCreateView
 * inflates the layout, starts LoadVideoTask and applies light-theme colors. On a background
 * thread, the task fills the items field with one entry per file, using the file name as the title
 * and a ThumbnailUtils frame as the thumbnail. On the main thread, it then builds a
 * VideoArchiveAdapter, hides the loading view and shows the empty text when no files were found. A
 * permission result with the matching request code runs the task again. A failure while listing
 * files makes the list null, which both the adapter and the empty check treat as empty.
 */
package ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.ArchiveVideoItem;
import ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.adapter.VideoArchiveAdapter;
import ir.evvovik.music.awatar.Utility.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class VideoArchiveFragment extends Fragment {

    private RecyclerView recyclerView;
    private VideoArchiveAdapter adapter;
    /**
     * Set in onCreateView before the task is started; read on the task's background thread.
     */
    private File videoDirectory;
    private TextView emptyView;
    /**
     * Written by doInBackground and read by onPostExecute on the main thread, in that order.
     */
    private ArrayList<ArchiveVideoItem> items;
    private RelativeLayout loadingView;
    /**
     * These folder names are this fragment's own copies; together they give the scanned path:
     * external storage, then awatar, then video.
     */
    private String appFolder = "awatar";
    private String musicFolder = "music";
    private String videoFolder = "video";
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Only results carrying this code start a reload in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 1009;

    /**
     * Scans only the folder's top level and keeps files whose names end in ".mp4",
     * case-sensitively. Each thumbnail is decoded here on the calling thread, which is the task's
     * background thread.
     */
    ArrayList<ArchiveVideoItem> loadVideoFiles(String path) {

        ArchiveVideoItem item;
        ArrayList<ArchiveVideoItem> out = new ArrayList<ArchiveVideoItem>();

        try {
            File folder = new File(path);

            // listFiles returns null for a path that is not a readable directory. The loop then
            // throws, and the catch below returns null.
            for (File f : folder.listFiles()) {

                if (!f.isDirectory()) {

                    if (f.getName().endsWith(".mp4")){

                        item = new ArchiveVideoItem();
                        item.setPath(f.getAbsolutePath());
                        // The title is the whole file name with its extension, for example
                        // "clip.mp4".
                        item.setTitle(f.getName());
                        // MINI_KIND asks for a small frame. ThumbnailUtils returns null when it
                        // cannot read the video, and the item keeps that null.
                        item.setThumbnail(ThumbnailUtils.createVideoThumbnail(f.getAbsolutePath(),MediaStore.Video.Thumbnails.MINI_KIND));
                        out.add(item);
                    }
                }

            }
        } catch (Exception ex) {

            // Any exception discards the items gathered so far; the caller gets null.
            return null;
        }

        return out;
    }

    public VideoArchiveFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.downloaded_video_layout, container, false);

        loadingView = (RelativeLayout)rootView.findViewById(R.id.archive_loading_video);
        emptyView = (TextView)rootView.findViewById(R.id.archive_text_no_list);

        // Example: if external storage is "/storage/x", this gives "/storage/x/awatar/video".
        videoDirectory = new File(Environment.getExternalStorageDirectory() + "/" + appFolder, videoFolder);

        try {

            // The task starts before recyclerView is looked up. onPostExecute is posted to the
            // main thread and runs only after onCreateView returns, so by then recyclerView is
            // set.
            new LoadVideoTask().execute();
        }catch (Exception ex){
        }

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view_archive_video);
        recyclerView.setNestedScrollingEnabled(false);

        if (AppUtils.isLightTheme()) {
            ((TextView)rootView.findViewById(R.id.textView20)).setTextColor(getResources().getColor(R.color.black));
            emptyView.setTextColor(getResources().getColor(R.color.black));
            ((LinearLayout) rootView.findViewById(R.id.rl_main)).setBackgroundColor(getResources().getColor(R.color.Silver));
        }

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode == permissionRequestCode){
            // Both requested permissions must be granted before the list reloads.
            if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                try {

                    new LoadVideoTask().execute();
                }catch (Exception ex){

                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
    }

    private class LoadVideoTask extends AsyncTask<String, Void, String> {

        protected String loadFiles(String... urls) {

            try{
                // Runs on the background thread; items becomes null if listing failed.
                items = loadVideoFiles(videoDirectory.getAbsolutePath());

            }catch (Exception ex){

            }

            // Always returns "ok", whatever loadVideoFiles produced.
            return "ok";
        }

        protected void showResults(String result) {

            try {
                adapter = new VideoArchiveAdapter(items);
                // The layout manager is built with the application context, not the activity.
                LinearLayoutManager lnm = new LinearLayoutManager(getActivity().getApplicationContext());
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(lnm);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                // The loading view is hidden whether or not files were found.
                loadingView.setVisibility(View.GONE);

                // The empty view shows only while the loaded list is empty.
                if (items == null || items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

            } catch (Exception ex) {

            }
        }

        @Override
        protected String doInBackground(String... strings) {

            // Runs off the main thread, so the thumbnail decoding does not block the UI.
            return loadFiles(strings);
        }

        @Override
        protected void onPostExecute(String o) {

            // Runs on the main thread after doInBackground, so it can update the views.
            showResults(o);
        }
    }
}
