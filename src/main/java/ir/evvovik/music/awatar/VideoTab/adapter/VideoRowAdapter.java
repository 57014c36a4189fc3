/*
 * Fills one horizontal row of the home page with either category tiles or ConcertInfo items,
 * chosen by the catMode flag fixed at construction. In category mode every position uses view type
 * 3 and reads the category list. Otherwise each item's getId picks the layout: 0 for an artist
 * card, 1 for a video row and 2 for a grid tile. For items, bindItem fills the views and creates
 * an OnViewActionListener, which RowViewHolder calls with the adapter position on click or long
 * click; category tiles instead set their own click listener on the item view. Taps lead to
 * ListActivity, VideoFirst or ArtistActivity, and special items first require a logged-in premium
 * user.
 */
package ir.evvovik.music.awatar.VideoTab.adapter;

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
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.ComponentProvider;
import ir.evvovik.music.awatar.VideoTab.VideoFirst;

import java.util.ArrayList;

public class VideoRowAdapter extends RecyclerView.Adapter {
    /**
     * This value differs from the item ids 0, 1 and 2 handled below, so category holders are never
     * reused for item rows.
     */
    public static int categoryViewType = 3;
    public ArrayList<ConcertInfo> videos = new ArrayList<>();
    private ConcertInfo currentVideo = new ConcertInfo();
    /**
     * Fixed at construction, this flag decides which list getItemCount, getItemViewType and
     * bindItem read. The other list is never read.
     */
    private boolean categoryMode = false;
    private ArrayList<NotificationEntry> categories;
    private Context context;

    public VideoRowAdapter(Context applicationContext, ArrayList<ConcertInfo> returnVideos, ArrayList<NotificationEntry> category, boolean catMode) {
        context = applicationContext;
        videos = returnVideos;
        categories = category;
        categoryMode = catMode;
    }

    @Override
    public int getItemCount() {
        // For example, a category section with five categories and an empty video list shows five
        // tiles.
        return categoryMode ? categories.size() : videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return categoryMode ? categoryViewType : videos.get(position).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RowViewHolder) holder, position);
    }

    public void bindItem(final RowViewHolder holder, final int position) {
        if (categoryMode) {
            // Category mode shows category tiles that open the matching list
            ComponentProvider.getComponent(context)
                    .load(categories.get(position).getTitle() + "&width=250&height=250")
                    .skipMemoryCache(true)
                    .thumbnail(1.0f)
                    .centerCrop()
                    .into(holder.image);
            holder.title.setText(categories.get(position).getText());

            // This replaces the holder as the item view's click listener. As a result
            // RowViewHolder.onClick never runs for category tiles, and their holder listener stays
            // null.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ListActivity.class);
                    Bundle bundle = new Bundle();
                    // Fields are remapped for ListActivity: Type gets getParentId(), Order gets
                    // getViewed() and Id gets getType(). Tag is empty and Key is a single space,
                    // whereas header launches send an empty Key.
                    bundle.putString("stringType", categories.get(position).getText());
                    bundle.putString("Key", " ");
                    bundle.putBoolean("iscoustom", true);
                    bundle.putString("Tag", "");
                    bundle.putInt("Type", categories.get(position).getParentId());
                    bundle.putInt("Order", categories.get(position).getViewed());
                    bundle.putInt("Id", categories.get(position).getType());
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        } else {
            // Shared scratch state, overwritten by each item bind.
            currentVideo = videos.get(position);
            OnViewActionListener listener;
            switch (currentVideo.getId()) {
                // Artist cards set only the subtitle and the image, and they use the full image
                // address without size parameters.
                case 0:
                    holder.subtitle.setText(currentVideo.getTitle());

                    ComponentProvider.getComponent(context)
                            .load(currentVideo.getImageUrl())
                            .placeholder(R.drawable.video_placeholder)
                            .thumbnail(1.0f)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.video_placeholder)
                            .centerCrop()
                            .into(holder.image);
                    if (currentVideo.isDownloadable()) {
                        holder.specialLayout.setVisibility(View.VISIBLE);
                    } else
                        holder.specialLayout.setVisibility(View.GONE);
                    // Opens the artist on both click and long click, using the parent id of the
                    // item at the tapped position.
                    listener = new OnViewActionListener() {
                        @Override
                        public void onViewAction(View view, int position, boolean isLongClick) {
                            Intent intent = new Intent(context, ArtistActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putInt("Id", videos.get(position).getParentId());
                            intent.putExtras(bundle);

                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    };
                    break;
                case 1:
                    // Prefixing with "" turns whatever the getters return into a String before it
                    // reaches setText.
                    holder.title.setText("" + currentVideo.getDate());
                    holder.subtitle.setText("" + currentVideo.getTitle());
                    // Picks the dark icon on the light theme and the white icon otherwise.
                    if (AppUtils.isLightTheme())
                        holder.icon.setImageResource(R.drawable.ic_slow_motion_video_black_24dp);
                    else
                        holder.icon.setImageResource(R.drawable.ic_video_white);

                    ComponentProvider.getComponent(context)
                            .load(currentVideo.getImageUrl())
                            .placeholder(R.drawable.video_placeholder)
                            .thumbnail(1.0f)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.video_placeholder)
                            .centerCrop()
                            .into(holder.image);
                    if (currentVideo.isDownloadable()) {
                        holder.specialLayout.setVisibility(View.VISIBLE);
                    } else
                        holder.specialLayout.setVisibility(View.GONE);
                    listener = new OnViewActionListener() {
                        @Override
                        public void onViewAction(View view, int position, boolean isLongClick) {
                            // Long clicks do nothing here. For example, a downloadable item tapped
                            // by a logged-in user without premium shows the dialog and does not
                            // open VideoFirst. A non-downloadable item opens whatever the login
                            // state.
                            if (!isLongClick) {
                                // Special content needs a logged-in premium user
                                if (videos.get(position).isDownloadable() && (!AppConfig.isUserLoggedIn() || !AppConfig.isPremiumUser())) {
                                    AppUtils.showPremiumDialog(context);
                                    return;
                                }

                                Intent intent = new Intent(context, VideoFirst.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("Id", videos.get(position).getParentId());
                                bundle.putBoolean("HasDownload", videos.get(position).isFavorite());
                                intent.putExtras(bundle);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);

                            }
                        }
                    };

                    break;
                case 2:
                    holder.title.setText("" + currentVideo.getDate());
                    holder.subtitle.setText(currentVideo.getTitle());

                    // Grid tiles request a 150 by 150 image, smaller than the other item types.
                    ComponentProvider.getComponent(context).
                            load(currentVideo.getImageUrl() + "&width=150&height=150")
                            .placeholder(R.drawable.video_placeholder)
                            .thumbnail(1.0f)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.video_placeholder)
                            .centerCrop()
                            .into(holder.image);
                    if (currentVideo.isDownloadable()) {
                        holder.specialLayout.setVisibility(View.VISIBLE);
                    } else
                        holder.specialLayout.setVisibility(View.GONE);
                    // Copied locally because currentVideo changes on every later bind; the
                    // listener must read the rating of the item this holder was bound to.
                    final ConcertInfo boundVideo = currentVideo;
                    listener = new OnViewActionListener() {
                        @Override
                        public void onViewAction(View view, int position, boolean isLongClick) {
                            // Rating 3 opens the video, rating 0 opens the artist
                            if (boundVideo.getRating() == 3) {

                                if (videos.get(position).isDownloadable() && (!AppConfig.isUserLoggedIn() || !AppConfig.isPremiumUser())) {
                                    AppUtils.showPremiumDialog(context);
                                    return;
                                }

                                Intent intent = new Intent(context, VideoFirst.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("Id", videos.get(position).getParentId());
                                bundle.putBoolean("HasDownload", videos.get(position).isFavorite());
                                intent.putExtras(bundle);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                            // The two checks are separate ifs. Any rating other than 3 or 0 makes
                            // the tap do nothing, and both click and long click reach this code.
                            if (boundVideo.getRating() == 0) {

                                Intent intent = new Intent(context, ArtistActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("Id", videos.get(position).getParentId());
                                intent.putExtras(bundle);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);

                            }
                        }
                    };

                    break;
                default:
                    return;
            }
            // Reached only for ids 0, 1 and 2, because the default case returns before this line.
            holder.setListener(listener);
        }
    }

    public RowViewHolder createRowViewHolder(ViewGroup parent, int viewType) {
        // The layouts follow getItemViewType: 0 is the artist card, 1 the video row, 2 the grid
        // tile and 3 the category tile.
        switch (viewType) {
            default:
                return null;
            case 0:
                View artistView = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_item_layout, parent, false);
                return new RowViewHolder(artistView);
            case 1:
                View videoRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.first_page_video_row_layout, parent, false);
                return new RowViewHolder(videoRowView);


            case 2:
                View gridRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.first_page_grid_row_layout, parent, false);
                return new RowViewHolder(gridRowView);
            case 3:
                View categoryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item_layout, parent, false);
                return new RowViewHolder(categoryView);
        }
    }

    /**
     * Uses the same view ids for every layout; findViewById gives null for any id the inflated
     * layout does not contain.
     */
    public static class RowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView title;
        ImageView icon;
        ImageView image;
        TextView subtitle;
        RelativeLayout specialLayout;
        private OnViewActionListener listener;

        public RowViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title_category);
            image = (ImageView) itemView.findViewById(R.id.image_category);
            subtitle = (TextView) itemView.findViewById(R.id.textView2);
            icon = (ImageView) itemView.findViewById(R.id.imageView4);
            specialLayout = (RelativeLayout) itemView.findViewById(R.id.rl_special_content);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setListener(OnViewActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Only item rows reach this method, because category binds replace the item view's
            // click listener, and item binds always set the listener first.
            listener.onViewAction(v, getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            // Category binds set no listener.
            if (listener != null)
                listener.onViewAction(view, getAdapterPosition(), true);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
