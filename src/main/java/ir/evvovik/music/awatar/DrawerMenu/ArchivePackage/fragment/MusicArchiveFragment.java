/*
 * Shows the mp3 files from the app's music folder on external storage in a list. onCreateView
 * inflates the layout, applies light-theme colors and starts LoadMusicTask. The task reads each
 * file's cover, title and artist on a background thread into the items field. Then, on the main
 * thread, it builds a MusicArchiveAdapter over those items, hides the loading view and shows the
 * empty text when nothing was found. A permission result with the matching request code runs the
 * same task again. A failure while listing or reading files makes the list null, which the adapter
 * and the empty check both treat as having no files.
 */
package ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.ArchiveAudioItem;
import ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.adapter.MusicArchiveAdapter;
import ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.metadata.MetadataReader;
import ir.evvovik.music.awatar.Utility.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class MusicArchiveFragment extends Fragment {

    /**
     * Together with musicFolder, this names the directory that is scanned: external storage, then
     * awatar, then music.
     */
    public static String appFolder = "awatar";
    public static String musicFolder = "music";
    public static String videoFolder = "video";
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Only results carrying this code start a reload in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 1009;
    /**
     * Set in onCreateView before the task starts; the task reads it on its background thread.
     */
    File musicDirectory;
    View rootView;
    private RecyclerView recyclerView;
    private MusicArchiveAdapter adapter;
    /**
     * Written by doInBackground and read by onPostExecute on the main thread. AsyncTask runs these
     * two in order, which hands the list over between threads.
     */
    private ArrayList<ArchiveAudioItem> items;
    private RelativeLayout loadingView;
    private TextView emptyView;

    /**
     * Scans only the folder's top level, with no recursion. It keeps files whose names end in
     * ".mp3", case-sensitively, so "A.MP3" is skipped. Each file gets a new MetadataReader, which
     * supplies its cover, title and artist.
     */
    ArrayList<ArchiveAudioItem> loadMusicFiles(String path) {

        ArchiveAudioItem item;
        MetadataReader reader;
        ArrayList<ArchiveAudioItem> out = new ArrayList<ArchiveAudioItem>();

        try {
            File folder = new File(path);

            // listFiles returns null when the path is not a readable directory. The loop then
            // throws, the exception is caught below, and the method returns null.
            for (File f : folder.listFiles()) {

                if (!f.isDirectory()) {

                    if (f.getName().endsWith(".mp3")){

                        reader = new MetadataReader();

                        item = new ArchiveAudioItem();
                        item.setPath(f.getAbsolutePath());
                        item.setAlbumArt(reader.loadCover(f.getAbsolutePath()));
                        item.setTitle(reader.getTitle(f.getAbsolutePath()));
                        item.setArtist(reader.getArtist(f.getAbsolutePath()));
                        out.add(item);
                    }
                }

            }
        } catch (Exception ex) {
            // Any exception discards the items collected so far; the caller gets null, not a
            // partial list.
            return null;
        }

        return out;
    }

    public MusicArchiveFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.downloaded_music_layout, container, false);

        loadingView = (RelativeLayout)rootView.findViewById(R.id.archive_loading_music);
        emptyView = (TextView)rootView.findViewById(R.id.archive_text_no_list);

        // Example: if external storage is "/storage/x", this gives "/storage/x/awatar/music".
        musicDirectory = new File(Environment.getExternalStorageDirectory() + "/" + appFolder, musicFolder);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view_archive);
        recyclerView.setNestedScrollingEnabled(false);

        // The light theme switches the header and empty-text colors to black and the main
        // background to Silver.
        if (AppUtils.isLightTheme()) {
            ((TextView) rootView.findViewById(R.id.textView19)).setTextColor(getResources().getColor(R.color.black));
            emptyView.setTextColor(getResources().getColor(R.color.black));
            ((LinearLayout) rootView.findViewById(R.id.rl_main)).setBackgroundColor(getResources().getColor(R.color.Silver));
        }

        try {

            // Started after recyclerView is found, so showResults can use it.
            new LoadMusicTask().execute();

        }catch (Exception ex) {

        }

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode == permissionRequestCode){
            // Both requested permissions must be granted before the list reloads.
            if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){

                try {
                    new LoadMusicTask().execute();

                }catch (Exception ex){
                }
            }
        }
    }

    public class LoadMusicTask extends AsyncTask<String, Void, String> {

        protected String loadFiles(String... urls) {

            try {
                // Runs on the background thread; items becomes null if listing failed.
                items = loadMusicFiles(musicDirectory.getAbsolutePath());
            } catch (Exception exception) {

            }

            // The result is always "ok", whatever loadMusicFiles returned.
            return "ok";
        }

        protected void showResults(String result) {

            try {
                // Each run builds a new adapter over the current items, replacing any earlier
                // adapter.
                adapter = new MusicArchiveAdapter(items);
                LinearLayoutManager lnm = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(lnm);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setNestedScrollingEnabled(false);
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
            // Runs off the main thread, so the file and metadata reads do not block the UI.
            return loadFiles(strings);
        }

        @Override
        protected void onPostExecute(String o) {
            // Runs on the main thread after doInBackground, so it can touch the views.
            showResults(o);
        }
    }
}
