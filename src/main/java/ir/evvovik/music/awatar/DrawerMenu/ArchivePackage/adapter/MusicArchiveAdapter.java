/*
 * Lists the archive's audio files as rows with title, artist, cover image and a checkbox, and
 * turns a tap into playback. A long press shows every checkbox recorded so far and checks the
 * pressed row. Checking and unchecking rows keep a list of file names, which is reported through
 * one static listener that all instances share. A tap copies the whole item list into Song objects
 * and stores them in AppState with the tapped index. It then either starts SongService or, if the
 * service already runs, posts a message to AppState.playHandler. The context used for image
 * loading and for starting the service is taken from the parent in inflateViewHolder, before any
 * row is bound.
 */
package ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Reciver.SongService;
import ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.ArchiveAudioItem;
import ir.evvovik.music.awatar.Utility.AppState;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.ComponentProvider;
import ir.evvovik.music.awatar.Utility.Song;

import java.util.ArrayList;
import java.util.List;

public class MusicArchiveAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The list being shown. getItemCount treats null as empty, but bindItem and the tap handler
     * index it directly.
     */
    public List<ArchiveAudioItem> items;
    /**
     * File names (the text after the last '/') of the checked rows, in check order. Each check
     * adds one entry and each uncheck removes one.
     */
    private List<String> selectedNames = new ArrayList<String>();
    /**
     * Every checkbox that has passed through bindItem, kept so that a long press can show them
     * all.
     */
    public List<CheckBox> checkBoxes = new ArrayList<CheckBox>();
    /**
     * Static, so one listener serves every adapter instance. Set it before any row is checked,
     * because the check handler calls it without a null test.
     */
    private static MusicSelectionListener selectionListener;
    /**
     * Becomes true on any check and false once the last name is removed.
     */
    private boolean hasSelection = false;

    /**
     * Leaves items null, so getItemCount reports 0.
     */
    public MusicArchiveAdapter() {
    }

    public MusicArchiveAdapter(List<ArchiveAudioItem> items) {
        this.items = items;
    }

    public static void setSelectionListener(MusicSelectionListener listener){
        selectionListener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns MusicViewHolder.
        bindItem((MusicViewHolder) holder, position);
    }

    /**
     * Fills the row's views and installs three listeners on every bind. These replace the ones
     * left from the holder's previous item.
     */
    public void bindItem(final MusicViewHolder holder, final int position) {

        final ArchiveAudioItem item = items.get(position);

        holder.nameView.setText(item.getTitle());
        holder.artistView.setText(item.getArtist());
        // Appended on every bind, including rebinds of a recycled holder.
        checkBoxes.add(holder.selectBox);

        try {
            // Loads the cover bitmap into the icon with the memory cache skipped; the next line
            // then sets the same bitmap directly. An exception from either call is swallowed.
            ComponentProvider.getComponent(context).load(item.getAlbumArt())
                    .skipMemoryCache(true)
                    .into(holder.iconView);

            holder.iconView.setImageBitmap(item.getAlbumArt());

        }catch ( Exception e){

        }

        // A long press switches every row into selection mode
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                for( int i = 0; i<checkBoxes.size(); i++){
                    checkBoxes.get(i).setVisibility(View.VISIBLE);
                }

                // Checking the box fires the check listener below, which records the name and
                // notifies the selection listener. Returning true consumes the long press.
                holder.selectBox.setChecked(true);

                return true;
            }
        });

        // A recycled holder shows this item's own selection; its old listener must not hear that.
        holder.selectBox.setOnCheckedChangeListener(null);
        // Example: the path "x/y/a.mp3" gives the name "a.mp3". A path with no '/' gives
        // lastIndexOf -1, so the whole path is used.
        holder.selectBox.setChecked(selectedNames.contains(item.getPath().substring(item.getPath().lastIndexOf("/") + 1)));
        holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Selection is tracked by file name (the part after the last '/')
                int sep = items.get(position).getPath().lastIndexOf("/");
                String name = items.get(position).getPath().substring(sep + 1);

                if (isChecked) {

                    selectedNames.add(name);
                    hasSelection = true;
                    // Passes the adapter's own lists, not copies.
                    selectionListener.onMusicSelectionChanged(selectedNames, items, checkBoxes, hasSelection);

                }else{
                    // remove(Object) drops one matching entry. If two rows share a file name and
                    // both are checked, unchecking one leaves the other's entry in place.
                    selectedNames.remove(name);
                    // The cleared callback fires only when no names remain. Unchecking while other
                    // rows stay checked sends nothing.
                    if(selectedNames.size() == 0) {

                        selectionListener.onMusicSelectionCleared();
                        hasSelection = false;
                    }
                }
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every item becomes a Song, with the file path carried in the url field. The
                // tapped position is kept separately in loadCount.
                ArrayList<Song> songs = new ArrayList<>();
                Song song;
                AppState.isActive = true;

                // Every item is converted, not just the tapped one, so the whole archive becomes
                // the playlist and loadCount marks where to start.
                for( int i=0; i<items.size(); i++) {
                    song = new Song();
                    song.setArtist(items.get(i).getArtist());
                    song.setTitle(items.get(i).getTitle());
                    song.setUrl(items.get(i).getPath());
                    song.setLocalFile(true);
                    songs.add(song);
                }

                // These fields are set before the service is started or the handler is messaged,
                // so they are already in place when either acts.
                AppState.pendingItems = songs;
                AppState.isPlaybackPaused = false;
                AppState.loadCount = position;

                // Start the player service, or notify the running one about the new playlist
                if(!AppUtils.isServiceRunning(SongService.class.getName(),context )) {

                    Intent serviceIntent = new Intent(context, SongService.class);
                    context.startService(serviceIntent);
                }else {
                    // An empty message from the handler's pool; it carries no data of its own.
                    AppState.playHandler.sendMessage(AppState.playHandler.obtainMessage());
                }
            }
        });
    }

    /**
     * Stores the parent's context, which bindItem later uses for image loading and for starting
     * the service.
     */
    public MusicViewHolder inflateViewHolder(final ViewGroup parent, int itemType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.archivemusicitem_layout, parent, false);
        context = parent.getContext();
        return new MusicViewHolder(itemView);
    }


    public class MusicViewHolder extends RecyclerView.ViewHolder{

        public CheckBox selectBox;
        public TextView nameView, durationView, artistView;
        public ImageView iconView;
        public RelativeLayout itemLayout;

        public MusicViewHolder(View view) {
            super(view);

            selectBox = (CheckBox)view.findViewById(R.id.checkbox_selected);
            nameView = (TextView)view.findViewById(R.id.archive_name);
            durationView = (TextView)view.findViewById(R.id.archive_duration);
            artistView = (TextView)view.findViewById(R.id.archive_artist);
            iconView = (ImageView)view.findViewById(R.id.archive_icon);
            itemLayout = (RelativeLayout)view.findViewById(R.id.archive_wraper);
        }
    }

    /**
     * names are file names, in the order they were checked. checkBoxes is the adapter's own checkbox
     * list.
     */
    public interface MusicSelectionListener {
        /**
         * Called on each check, with hasSelection already true.
         */
        public void onMusicSelectionChanged(List<String> names, List<ArchiveAudioItem> items, List<CheckBox> checkBoxes, boolean hasSelection);
        /**
         * Called when the last checked row is unchecked.
         */
        public void onMusicSelectionCleared();
    }
}
