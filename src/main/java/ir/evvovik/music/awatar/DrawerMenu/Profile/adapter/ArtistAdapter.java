/*
 * Binds followed-artist entries to list rows. setArtists replaces the shown list and redraws all
 * rows. Each bind loads the artist image into two image views and sets a tap handler that opens
 * ArtistActivity. The context is taken from the parent when a holder is created, so binding
 * depends on a holder having been created first.
 */
package ir.evvovik.music.awatar.DrawerMenu.Profile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ir.evvovik.music.awatar.Artist.Activity.ArtistActivity;
import ir.evvovik.music.awatar.DrawerMenu.Profile.model.ProfileDetails;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.ComponentProvider;

import java.util.List;

/**
 * Shows followed artists: the title, the image and, on a tap, the artist's page.
 */
public class ArtistAdapter extends RecyclerView.Adapter {

    /**
     * Set in createArtistHolder rather than in the constructor. RecyclerView creates a holder
     * before binding it, so the context is set before bindArtist uses it.
     */
    private Context context;
    private List<ProfileDetails> artists;

    @Override
    public int getItemCount() {
        // No rows are shown before setArtists is first called.
        return artists == null ? 0 : artists.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createArtistHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindArtist((ArtistViewHolder) holder, position);
    }

    public void bindArtist(final ArtistViewHolder holder, int position) {
        ProfileDetails artist = artists.get(position);
        holder.titleText.setText(artist.getTitle());
        // The same sized image URL goes into both the background view and the list view. Memory
        // and disk caching are both turned off, so every bind loads the image again.
        ComponentProvider.getComponent(context).load(artist.getImageUrl() + "&width=150&height=150")
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.artist_placeholder)
                .error(R.drawable.artist_placeholder)
                .into(holder.backImage);
        ComponentProvider.getComponent(context).load(artist.getImageUrl() + "&width=150&height=150")
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.artist_placeholder)
                .error(R.drawable.artist_placeholder)
                .into(holder.listImage);
        // The overflow icon from the shared row layout is hidden in this list.
        holder.moreIcon.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The artist is looked up by the holder's adapter position when it is tapped, not
                // by the position it was bound at, so a row that has moved since binding still
                // opens its own artist.
                Intent intent = new Intent(context, ArtistActivity.class);
                Bundle b = new Bundle();
                // The artist id is held as text. Integer.valueOf throws NumberFormatException
                // if it is not numeric. ArtistActivity receives it under the key "Id".
                b.putInt("Id", Integer.valueOf(artists.get(holder.getAdapterPosition()).getArtistId()));
                // This flag lets startActivity work even when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(b);
                context.startActivity(intent);
            }
        });
    }

    public void setArtists(List<ProfileDetails> artists) {
        // Keeps the caller's list object itself, so later changes to it appear at the next notify.
        // notifyDataSetChanged rebinds every row.
        this.artists = artists;
        notifyDataSetChanged();
    }

    public ArtistAdapter() {
    }

    /**
     * Looks up the row's views once per inflated layout, so rebinding a recycled row doesn't
     * search the view tree again.
     */
    public class ArtistViewHolder extends RecyclerView.ViewHolder {

        private ImageView listImage, backImage;
        private TextView titleText;
        private ImageView moreIcon;

        public ArtistViewHolder(View itemView) {
            super(itemView);

            listImage = itemView.findViewById(R.id.iv_list_item);
            backImage = itemView.findViewById(R.id.iv_back_item_artist);
            titleText = itemView.findViewById(R.id.txt_list_title);
            moreIcon = itemView.findViewById(R.id.iv_more);
        }
    }

    public ArtistViewHolder createArtistHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemLayout = LayoutInflater.from(context).inflate(R.layout.list_item_artist_layout, parent, false);
        ArtistViewHolder holder = new ArtistViewHolder(itemLayout);
        return holder;
    }
}
