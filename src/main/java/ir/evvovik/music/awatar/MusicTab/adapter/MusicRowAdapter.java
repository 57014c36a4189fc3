/*
 * Builds one horizontal row of a section, in one of two modes. In custom mode each
 * NotificationEntry becomes a category tile that opens ListActivity. Otherwise each ConcertInfo's
 * id (0, 1 or 2) picks both the layout in createItemHolder and the binding in bindItem: 0 gives
 * artist tiles that open ArtistActivity, 1 gives song rows that start playback through
 * SongService, and 2 gives grid tiles whose rating chooses between opening an artist and playing.
 * To play, the whole songs list goes into the shared queue through AppUtils.setQueue and AppState
 * fields are set before the service starts. ItemViewHolder routes taps and long presses to the
 * listener each bind installs.
 */
package ir.evvovik.music.awatar.MusicTab.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ir.evvovik.music.awatar.Artist.Activity.ArtistActivity;
import ir.evvovik.music.awatar.CoustomView.OnViewActionListener;
import ir.evvovik.music.awatar.List.ListActivity;
import ir.evvovik.music.awatar.MainPage.ConcertInfo;
import ir.evvovik.music.awatar.MainPage.NotificationEntry;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Reciver.SongService;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppState;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.ComponentProvider;
import ir.evvovik.music.awatar.app.MyApplication;

import java.util.ArrayList;

public class MusicRowAdapter extends RecyclerView.Adapter {
    public final int spanCount = 3;
    private Context context;
    public ArrayList<ConcertInfo> songs = new ArrayList<>();
    private ArrayList<NotificationEntry> customItems;
    private ConcertInfo currentItem = new ConcertInfo();
    /**
     * Chooses which list backs the adapter. In custom mode customItems must be non-null; otherwise
     * songs must be.
     */
    private boolean customMode = false;

    public MusicRowAdapter(final Context context, final ArrayList<ConcertInfo> items
            , final ArrayList<NotificationEntry> customItems, final boolean customLayout) {
        this.context = context;
        songs = items;
        this.customItems = customItems;
        customMode = customLayout;
    }

    @Override
    public int getItemCount() {

        // The count comes from whichever list the mode selects; the other list is ignored.
        return customMode ? customItems.size() : songs.size();
    }

    /**
     * Outside custom mode the id must be 0, 1 or 2, the values bindItem handles.
     */
    @Override
    public int getItemViewType(final int position) {

        // in custom mode every row is a category, otherwise the item's id selects the layout
        return customMode ? 3 : songs.get(position).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because createItemHolder only ever builds ItemViewHolder.
        bindItem((ItemViewHolder) holder, position);
    }

    public void bindItem(final ItemViewHolder viewHolder, final int position) {

        if(customMode) {

            // The entry's title is used as the image URL, and the size parameters are joined with
            // "&". That assumes the title already has a query part: a URL ending in "?id=7"
            // becomes "?id=7&width=150&height=150".
            ComponentProvider.getComponent(context).load(customItems.get(position).getTitle()
                            + "&width=150&height=150")
                    .thumbnail(0.5f)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(viewHolder.imageView);

            viewHolder.titleText.setText(customItems.get(position).getText());

            // Setting a listener on itemView replaces the holder's own click handler, so custom
            // tiles skip ItemViewHolder.onClick. The final position is the one captured at bind
            // time.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, ListActivity.class);
                    Bundle b = new Bundle();
                    b.putString("stringType", customItems.get(position).getText());
                    // Key is a single space here, while MusicSectionsAdapter passes an empty
                    // string.
                    b.putString("Key", " ");
                    b.putBoolean("iscoustom", true);
                    b.putString("Tag","");
                    b.putInt("Type",customItems.get(position).getParentId());
                    b.putInt("Order",customItems.get(position).getViewed());
                    b.putInt("Id",customItems.get(position).getType());
                    intent.putExtras(b);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
        else {

            // A shared field, overwritten on every bind, so the listeners read the tapped song
            // from songs at click time instead.
            currentItem = songs.get(position);

            // The id picks the binding and must agree with the view type createItemHolder used for
            // this holder.
            switch (currentItem.getId()) {

                // Artist tiles bind only the subtitle and the image; titleText is left as
                // inflated.
                case 0: {

                    viewHolder.subtitleText.setText(currentItem.getTitle());

                    ComponentProvider.getComponent(context).load(currentItem.getImageUrl())
                            .thumbnail(0.5f)
                            .placeholder(R.drawable.video_placeholder)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.video_placeholder).centerCrop()
                            .into(viewHolder.imageView);

                    // The listener's position parameter hides the bind-time one, so the tapped
                    // artist is read from songs at its current adapter position.
                    viewHolder.setClickListener(new OnViewActionListener() {
                        @Override
                        public void onViewAction(final View view, final int position
                                , boolean longClick) {

                            Intent intent = new Intent(context, ArtistActivity.class);
                            Bundle b = new Bundle();
                            b.putInt("Id", songs.get(position).getParentId());
                            intent.putExtras(b);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                    break;
                }
                case 1: {

                    // Concatenating with "" turns the date value into text, whatever its type.
                    viewHolder.titleText.setText("" + currentItem.getDate());
                    viewHolder.subtitleText.setText(currentItem.getTitle());

                    ComponentProvider.getComponent(context).load(currentItem.getImageUrl())
                            .thumbnail(0.5f)
                            .placeholder(R.drawable.video_placeholder)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.video_placeholder).centerCrop()
                            .into(viewHolder.imageView);

                    // The marker is shown exactly for the items that the tap handler below
                    // restricts to premium users.
                    if (currentItem.isDownloadable())
                        viewHolder.specialContainer.setVisibility(View.VISIBLE);
                    else
                        viewHolder.specialContainer.setVisibility(View.GONE);

                    // The icon is the dark variant on the light theme and the light variant
                    // otherwise.
                    if (AppUtils.isLightTheme())
                        viewHolder.iconView.setImageResource(R.drawable.ic_music_note_black_24dp);
                    else
                        viewHolder.iconView.setImageResource(R.drawable.ic_music_note_24dp);

                    viewHolder.setClickListener(new OnViewActionListener() {
                        @Override
                        public void onViewAction(final View view, final int position1
                                , boolean longClick) {

                            // Long presses on song rows do nothing.
                            if (!longClick) {

                                    if (AppConfig.isNetworkConnected(context)) {

                                        // A downloadable song plays only for a user who is logged
                                        // in and premium. Anyone else gets the premium dialog, and
                                        // no queue or state is changed.
                                        if (songs.get(position1).isDownloadable() &&
                                                (!AppConfig.isUserLoggedIn() || !AppConfig.isPremiumUser())) {

                                            AppUtils.showPremiumDialog(context);
                                            return;
                                        }

                                        // The whole row becomes the queue, not just the tapped
                                        // song.
                                        AppUtils.setQueue(songs);

                                        MyApplication.getInstance().logSelectContentFirst("پخش موزیک");
                                        AppState.isPlaybackPaused = false;
                                        AppState.isActive = true;
                                        // The start index is the position this holder was bound
                                        // at, not position1.
                                        AppState.loadCount = position;
                                        final Intent intent = new Intent(context,
                                                SongService.class);

                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startService(intent);
                                    } else {

                                        // Offline taps only show a message; the queue and AppState
                                        // are left untouched.
                                        AppUtils.showToast(context, context.getString(R.string.SnackMessage), true);
                                    }
                            }
                        }
                    });
                    break;
                }
                case 2: {

                    viewHolder.titleText.setText("" + currentItem.getDate());
                    viewHolder.subtitleText.setText(currentItem.getTitle());

                    ComponentProvider.getComponent(context).load(currentItem.getImageUrl())
                            .thumbnail(0.5f)
                            .placeholder(R.drawable.video_placeholder)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.video_placeholder).centerCrop()
                            .into(viewHolder.imageView);

                    if (currentItem.isDownloadable())
                        viewHolder.specialContainer.setVisibility(View.VISIBLE);
                    else
                        viewHolder.specialContainer.setVisibility(View.GONE);

                    viewHolder.setClickListener(new OnViewActionListener() {
                        @Override
                        public void onViewAction(View v, final int position1
                                , boolean longClick) {

                            // Grid tiles branch on rating: 0 opens the artist, 2 plays, and any
                            // other value does nothing. There is no longClick check here, so a
                            // long press acts like a tap.
                            if (songs.get(position1).getRating() == 0) {
                                Intent intent = new Intent(context, ArtistActivity.class);
                                Bundle b = new Bundle();
                                b.putInt("Id", songs.get(position1).getParentId());
                                intent.putExtras(b);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                            if (songs.get(position1).getRating() == 2) {

                                if (AppConfig.isNetworkConnected(context)) {

                                    // This is the same premium gate as song rows: downloadable
                                    // items need a logged-in premium user.
                                    if (songs.get(position1).isDownloadable() &&
                                            (!AppConfig.isUserLoggedIn() || !AppConfig.isPremiumUser())) {

                                        AppUtils.showPremiumDialog(context);
                                        return;
                                    }

                                    MyApplication.getInstance().logSelectContentFirst("پخش موزیک");

                                    AppUtils.setQueue(songs);
                                    AppState.isPlaybackPaused = false;
                                    AppState.isActive = true;
                                    // As with song rows, the queue index is the bind-time
                                    // position.
                                    AppState.loadCount = position;
                                    final Intent intent = new Intent(context,
                                            SongService.class);

                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startService(intent);
                                } else {

                                    AppUtils.showToast(context, context.getString(R.string.SnackMessage), true);
                                }
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * type must be 0 to 3; no other value has a layout. Types 0–2 come from item ids, and 3 is the
     * custom-mode category tile.
     */
    public ItemViewHolder createItemHolder(final ViewGroup viewGroup, final int type) {

        ItemViewHolder holder = null;
        View itemView = null;
        switch (type) {

            case 0: {

                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.artist_item_layout,
                        viewGroup,
                        false);
                holder = new ItemViewHolder(itemView);
                break;
            }
            case 1: {

                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.first_page_video_row_layout,
                        viewGroup,
                        false);
                holder = new ItemViewHolder(itemView);
                break;
            }
            case 2: {

                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.first_page_grid_row_layout,
                        viewGroup,
                        false);
                holder = new ItemViewHolder(itemView);
                break;
            }
            case 3: {

                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_item_layout,
                        viewGroup,
                        false);
                holder = new ItemViewHolder(itemView);
                break;
            }
        }

        // Every type gets the selection background and is made clickable, after whichever layout
        // was inflated.
        itemView.setBackgroundResource(R.drawable.selected);
        itemView.setClickable(true);
        return holder;
    }

    /**
     * Shared by all four layouts. Each field is looked up by id in whichever layout was inflated,
     * and one that is missing from that layout is null.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        TextView titleText;
        ImageView imageView;
        TextView subtitleText;
        ImageView iconView;
        RelativeLayout specialContainer;
        private OnViewActionListener clickListener;

        public ItemViewHolder(View itemView) {

            super(itemView);
            titleText = itemView.findViewById(R.id.title_category);
            imageView = itemView.findViewById(R.id.image_category);
            subtitleText = itemView.findViewById(R.id.textView2);
            iconView = itemView.findViewById(R.id.imageView4);
            specialContainer = itemView.findViewById(R.id.rl_special_content);

            itemView.setTag(itemView);
            // The holder takes taps and long presses on the whole row and passes them to whatever
            // listener the latest bind set.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setClickListener(OnViewActionListener itemClickListener) {

            clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {

            // This relies on bindItem having set a listener. Each non-custom case does, and custom
            // tiles replace this handler on the view. getAdapterPosition() is passed so the
            // listener reads the item's current position.
            clickListener.onViewAction(view, getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {

            // Custom-mode (category) binds set no clickListener.
            if (clickListener != null)
                clickListener.onViewAction(view, getAdapterPosition(), true);
            // Returning true consumes the long press, so no tap is delivered after it.
            return true;
        }
    }
}
