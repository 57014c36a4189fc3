/*
 * Lists archived video files as rows with a title and thumbnail, using the same selection scheme
 * as the music list. A long press shows every recorded checkbox and checks the pressed row. Checks
 * and unchecks maintain a list of file names, which is reported through one static listener shared
 * by all instances. A tap opens PlayerActivity for that single file, passing its path, title and
 * fixed values in a Bundle. The context used for image loading and for starting the activity comes
 * from the parent in inflateViewHolder.
 */
package ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.ArchiveVideoItem;
import ir.evvovik.music.awatar.Utility.ComponentProvider;
import ir.evvovik.music.awatar.VideoTab.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoArchiveAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * getItemCount treats null as empty; binding indexes the list directly.
     */
    private List<ArchiveVideoItem> items;
    /**
     * File names (the text after the last '/') of the checked rows, in check order.
     */
    private List<String> selectedNames = new ArrayList<String>();
    /**
     * Every checkbox that has passed through bindItem, so that a long press can show them all.
     */
    public List<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * Static, so one listener serves every instance. It must be set before any row is checked,
     * because the check handler calls it without a null test.
     */
    private static VideoSelectionListener selectionListener;
    private boolean hasSelection = false;


    public VideoArchiveAdapter(List<ArchiveVideoItem> items) {

        this.items = items;
    }

    public static void setSelectionListener(VideoSelectionListener listener){
        selectionListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns VideoViewHolder.
        bindItem((VideoViewHolder) holder, position);
    }

    /**
     * Fills the row and installs three listeners on every bind, replacing the ones from the
     * holder's previous item.
     */
    public void bindItem(final VideoViewHolder holder, final int position) {

        final ArchiveVideoItem item = items.get(position);

        holder.nameView.setText(item.getTitle());
        // Loads the thumbnail bitmap built by the fragment into the icon, with the memory cache
        // skipped.
        ComponentProvider.getComponent(context).load(item.getThumbnail())
                .skipMemoryCache(true)
                .into(holder.iconView);
        // Appended on every bind, including rebinds of a recycled holder.
        checkBoxes.add(holder.selectBox);

        // A long press switches every row into selection mode
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                for( int i = 0; i<checkBoxes.size(); i++){
                    checkBoxes.get(i).setVisibility(View.VISIBLE);
                }

                // Checking the box fires the check listener below, which records the name and
                // notifies the listener. Returning true consumes the long press.
                holder.selectBox.setChecked(true);

                return true;
            }
        });

        // A recycled holder shows this item's own selection; its old listener must not hear that.
        holder.selectBox.setOnCheckedChangeListener(null);
        // Example: "x/y/clip.mp4" gives "clip.mp4". A path with no '/' gives lastIndexOf -1, so
        // the whole path is used.
        holder.selectBox.setChecked(selectedNames.contains(item.getPath().substring(item.getPath().lastIndexOf("/") + 1)));
        holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Selection is tracked by file name (the part after the last '/')
                int sep = items.get(position).getPath().lastIndexOf("/");
                String name = items.get(position).getPath().substring(sep+1);

                if (isChecked) {

                    selectedNames.add(name);
                    hasSelection = true;
                    // Passes the adapter's own lists, not copies.
                    selectionListener.onVideoSelectionChanged(selectedNames, items, checkBoxes, hasSelection);

                }else{
                    // remove(Object) drops one matching entry. Two checked rows with the same file
                    // name leave one entry after a single uncheck.
                    selectedNames.remove(name);
                    // The cleared callback fires only once no names remain.
                    if(selectedNames.size() == 0) {

                        selectionListener.onVideoSelectionCleared();
                        hasSelection = false;
                    }
                }
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keys and values go to PlayerActivity as they stand. Uri carries this row's
                // absolute file path, and Id is the fixed string "0".
                Bundle arguments = new Bundle();
                arguments.putBoolean("IsDownload",true);
                arguments.putString("Uri",item.getPath());
                arguments.putString("Description", "");
                arguments.putString("Title",item.getTitle());
                arguments.putString("Id","0");
                Intent intent = new Intent(context, PlayerActivity.class);
                intent.putExtras(arguments);
                // Uses the parent's context stored by inflateViewHolder.
                context.startActivity(intent);
            }
        });
    }

    public VideoViewHolder inflateViewHolder(final ViewGroup parent, int itemType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.archivevideoitem_layout, parent, false);
        // Stores the parent's context, which bindItem uses for image loading and for starting
        // PlayerActivity.
        context = parent.getContext();
        return new VideoViewHolder(itemView);
    }


    public class VideoViewHolder extends RecyclerView.ViewHolder{

        public CheckBox selectBox;
        public TextView nameView;
        public ImageView iconView;
        public RelativeLayout itemLayout;

        public VideoViewHolder(View view) {
            super(view);

            nameView = (TextView)view.findViewById(R.id.archive_video_name);
            iconView = (ImageView)view.findViewById(R.id.archive_video_icon);
            itemLayout = (RelativeLayout)view.findViewById(R.id.archive_video_wraper);
            selectBox = (CheckBox)view.findViewById(R.id.checkbox_selected_video);
        }
    }

    public interface VideoSelectionListener {
        /**
         * Called on each check, with hasSelection already true.
         */
        public void onVideoSelectionChanged(List<String> names, List<ArchiveVideoItem> items, List<CheckBox> checkBoxes, boolean hasSelection);
        /**
         * Called when the last checked row is unchecked.
         */
        public void onVideoSelectionCleared();
    }
}
