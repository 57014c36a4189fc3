/*
 * Binds a list of ConcertInfo items into rows whose layout is chosen by each item's getId value: 1
 * gives a video row and 2 gives a grid tile sized to half the screen width. createItemViewHolder
 * inflates a layout by that value, and bindItem fills the views and builds an OnViewActionListener
 * for the holder. ItemViewHolder forwards clicks and long clicks to that listener, passing the
 * adapter position at tap time. Taps open VideoFirst, or ArtistActivity for grid items whose
 * rating is 0, and both pass the item's parent id.
 */
package ir.evvovik.music.awatar.VideoTab.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.evvovik.music.awatar.Artist.Activity.ArtistActivity;
import ir.evvovik.music.awatar.CoustomView.OnViewActionListener;
import ir.evvovik.music.awatar.MainPage.ConcertInfo;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.ComponentProvider;
import ir.evvovik.music.awatar.VideoTab.VideoFirst;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter {
    /**
     * The constructor replaces this list, and getItemCount reports 0 when the constructor argument
     * is null.
     */
    ArrayList<ConcertInfo> videos = new ArrayList<>();
    /**
     * This is scratch state set at the start of every bindItem call. After binding it holds the
     * last bound item, not the item a later tap refers to.
     */
    ConcertInfo currentVideo = new ConcertInfo();
    Context context;

    public VideoListAdapter(ArrayList<ConcertInfo> videos, Context applicationContext) {
        this.videos = videos;
        context = applicationContext;
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's id doubles as the view type, so RecyclerView only reuses a holder for items
        // with the same id, and each holder keeps the layout it was inflated with.
        return videos.get(position).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public void bindItem(final ItemViewHolder holder, final int position) {
        currentVideo = videos.get(position);
        OnViewActionListener listener;
        // The default case comes first and returns for any id other than 1 or 2, before a listener
        // is set.
        switch (currentVideo.getId()) {
            default:
                return;
            case 1:
                holder.title.setText(currentVideo.getTitle());
                if (currentVideo.isDownloadable()) {
                    holder.specialLayout.setVisibility(View.VISIBLE);
                } else
                    holder.specialLayout.setVisibility(View.GONE);

                // Width and height of 300 are appended to the image address as query parameters.
                ComponentProvider.getComponent(context)
                        .load(currentVideo.getImageUrl() + "&width=300&height=300")
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.video_placeholder)
                        .error(R.drawable.video_placeholder)
                        .into(holder.image);
                // The callback's position parameter shadows the bound position, so these lookups
                // use the adapter position reported at tap time. Long clicks are ignored for this
                // row type.
                listener = new OnViewActionListener() {
                    @Override
                    public void onViewAction(View view, int position, boolean isLongClick) {
                        if (!isLongClick) {
                            Intent intent = new Intent(context, VideoFirst.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("Id", videos.get(position).getParentId());
                            // The HasDownload extra takes its value from isFavorite().
                            bundle.putBoolean("HasDownload", videos.get(position).isFavorite());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtras(bundle);
                            context.startActivity(intent);

                        }
                    }
                };


                break;
            case 2:
                // The display width sizes the tile. For example, on a screen 1080 pixels wide the
                // image gets 540 by 540 pixels.
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();


                // Grid tiles put the date in the title view and the item's title in the subtitle
                // view.
                holder.title.setText(currentVideo.getDate());
                holder.subtitle.setText(currentVideo.getTitle());

                if (currentVideo.isDownloadable()) {
                    holder.specialLayout.setVisibility(View.VISIBLE);
                } else
                    holder.specialLayout.setVisibility(View.GONE);

                ComponentProvider.getComponent(context)
                        .load(currentVideo.getImageUrl() + "&width=300&height=300")
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.video_placeholder)
                        .error(R.drawable.video_placeholder)
                        .into(holder.image);

                // Square image, half the screen width
                RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams (displayMetrics.widthPixels/2,displayMetrics.widthPixels/2);
               holder.image.setLayoutParams(params);


                // Rating 0 marks an artist item
                if (currentVideo.getRating() == 0) {
                    // For artist items the same address is requested again into the same view,
                    // this time with the artist placeholder. This new request replaces the one
                    // started above with the video placeholder.
                    holder.icon.setImageResource(R.drawable.artist_icon);
                    ComponentProvider.getComponent(context)
                            .load(currentVideo.getImageUrl() + "&width=300&height=300")
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.artist_placeholder)
                            .error(R.drawable.artist_placeholder)
                            .into( holder.image);
                }
                else
                    holder.icon.setImageDrawable(null);
                // A local copy is needed because currentVideo is reassigned by every later bind.
                // The listener reads the rating of the item bound to this holder, while the id and
                // favorite flag come from videos at the tapped position.
                final ConcertInfo boundVideo = currentVideo;
                listener = new OnViewActionListener() {
                    @Override
                    public void onViewAction(View view, int position, boolean isLongClick) {
                        // Unlike the row case, this listener treats click and long click the same
                        // way.
                        if (boundVideo.getRating() == 0) {
                            Intent intent = new Intent(context, ArtistActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("Id", videos.get(position).getParentId());
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);

                        } else {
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
        }
        // Reached only for ids 1 and 2, because the default case returns first.
        holder.setListener(listener);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Only ids 1 and 2 choose a layout. Every inflated row then gets the selected background
        // and is made clickable before it is wrapped in a holder.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.first_page_video_row_layout, parent, false);
                break;


            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.first_page_grid_row_layout, parent, false);
                break;
        }

        view.setBackgroundResource(R.drawable.selected);
        view.setClickable(true);
        return new ItemViewHolder(view);
    }

    /**
     * Looks up all five views by id whatever layout was inflated; findViewById gives null for any
     * id missing from that layout.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView title;
        TextView subtitle;
        ImageView image;
        ImageView icon;
        RelativeLayout specialLayout;
        private OnViewActionListener listener;

        public ItemViewHolder(View itemView) {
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
            // The position is read at tap time, so it follows any moves since the bind. It is
            // RecyclerView.NO_POSITION when the item was removed and a layout is still pending.
            listener.onViewAction(v, getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            listener.onViewAction(view, getAdapterPosition(), true);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
