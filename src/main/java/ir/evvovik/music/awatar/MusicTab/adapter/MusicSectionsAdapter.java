/*
 * Lays out the music tab's first page as a vertical list with one entry per MusicTabData section.
 * Position 1 is always an ad banner built from that section's bannerUrl. Every other position is a
 * header with a title, a more button and a horizontal MusicRowAdapter row over that section's
 * songs or albums. Tapping the header or the more button opens ListActivity with the section's
 * moreLink, except on category sections (boxPosition 3). Tapping the ad moves the hosting
 * MainActivity's pager.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ir.evvovik.music.awatar.List.ListActivity;
import ir.evvovik.music.awatar.MainPage.ConcertInfo;
import ir.evvovik.music.awatar.MainPage.MainActivity;
import ir.evvovik.music.awatar.MainPage.NotificationEntry;
import ir.evvovik.music.awatar.MusicTab.data.MusicTabData;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.ComponentProvider;
import ir.evvovik.music.awatar.Utility.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MusicSectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MusicTabData> sections;
    private Context context;
    /**
     * The ad type is 1 and headers are 2. onBindViewHolder checks the holder's type against this
     * value to choose the cast.
     */
    private static int adsViewType = 1;

    public MusicSectionsAdapter(Context context,
                                final List<MusicTabData> sections) {

        this.context = context;
        this.sections = sections;
    }

    @Override
    public int getItemCount() {

        // The ad has no entry of its own; it takes section index 1's slot. That section's row is
        // never shown, and with fewer than two sections there is no ad.
        return sections.size();
    }

    @Override
    public int getItemViewType(int position) {

        // For example, with 5 sections, positions 0, 2, 3 and 4 are headers and position 1 is the
        // ad.
        if (position == 1)
            return adsViewType;
        else
            return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        if (viewType == adsViewType) {

            // Layouts are inflated with the adapter's context, not the parent's.
            final View view = LayoutInflater.from(context).inflate(R.layout.ads_layout,
                    parent, false);

            viewHolder = new MusicSectionsAdapter.AdsViewHolder(view);
        } else {
            final View view = LayoutInflater.from(context).inflate(R.layout.first_page_header_layout,
                    parent, false);

            viewHolder = new MusicSectionsAdapter.HeaderViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == adsViewType) {

            final AdsViewHolder adsViewHolder = (AdsViewHolder) holder;

            // For the ad, the section's banner URL serves as the image URL, with a fixed height
            // appended as a query parameter.
            ComponentProvider.getComponent(context).load(sections.
                    get(position).bannerUrl + "&height=160").diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).into(adsViewHolder.adImage);

            adsViewHolder.adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The pager moves two pages back from its current page. If context is not a
                    // MainActivity, the cast fails and the exception is only printed.
                    try {

                        ((MainActivity) context).getViewPager().setCurrentItem(((MainActivity) context).getViewPager().getCurrentItem() - 2);
                    } catch (Exception exp) {

                        exp.printStackTrace();
                    }
                }
            });
        } else {

            final HeaderViewHolder headerViewHolder
                    = (HeaderViewHolder) holder;

            // Both lists are read; boxPosition decides which one the row actually shows.
            final ArrayList<NotificationEntry> categories =sections.
                    get(position).albums;

            final ArrayList<ConcertInfo> entries = sections.
                    get(position).songs;

            headerViewHolder.titleText.setText(sections.
                    get(position).title);

            // A boxPosition of 3 marks a category section. It has no more button, its header and button
            // ignore clicks, and its row runs in custom mode over albums.
            if (sections.get(position).boxPosition == 3)
                headerViewHolder.moreButton.setVisibility(View.GONE);
            else
                headerViewHolder.moreButton.setVisibility(View.VISIBLE);
            // position is captured at bind time, so a tap reads whichever section sits at that
            // index when it happens.
            headerViewHolder.headerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keys must match what ListActivity reads. Tag takes moreLink.getName,
                    // Type moreLink.getType, Order moreLink.getOrder and Id moreLink.getId.
                    // mediaReadyFlag is reset before the launch.
                    if(!(sections.get(position).boxPosition==3)) {
                        Intent intent = new Intent(context, ListActivity.class);
                        Bundle b = new Bundle();
                        b.putString("Key", "");
                        b.putBoolean("iscoustom", true);
                        b.putString("stringType", sections.get(position).title);
                        b.putString("Tag", sections.get(position).moreLink.getName());
                        b.putInt("Type", sections.get(position).moreLink.getType());
                        b.putInt("Order", sections.get(position).moreLink.getOrder());
                        b.putInt("Id", sections.get(position).moreLink.getId());
                        intent.putExtras(b);
                        AppConfig.mediaReadyFlag = false;
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
            // This does the same as the header container's listener, so both targets open the same
            // list.
            headerViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!(sections.get(position).boxPosition==3)) {
                        Intent intent = new Intent(context, ListActivity.class);
                        Bundle b = new Bundle();
                        b.putString("Key", "");
                        b.putBoolean("iscoustom", true);
                        b.putString("stringType", sections.get(position).title);
                        b.putString("Tag", sections.get(position).moreLink.getName());
                        b.putInt("Type", sections.get(position).moreLink.getType());
                        b.putInt("Order", sections.get(position).moreLink.getOrder());
                        b.putInt("Id", sections.get(position).moreLink.getId());
                        intent.putExtras(b);
                        AppConfig.mediaReadyFlag = false;
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
            // A recycled holder's row keeps the spacing it was given on its first bind.
            if (headerViewHolder.listView.getItemDecorationCount() == 0)
                headerViewHolder.listView.addItemDecoration(new SpacingItemDecoration(context));
            // Each bind installs a new layout manager and a new MusicRowAdapter, replacing
            // whatever a recycled holder had.
            headerViewHolder.listView.setHasFixedSize(true);
            headerViewHolder.listView.setLayoutManager(new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false));
            // A boxPosition of 3 makes the row read albums as categories. Any other value makes it read
            // songs.
            if(sections.get(position).boxPosition==3)
            headerViewHolder.listView.setAdapter(new MusicRowAdapter(context, entries,categories,true));
            else
                headerViewHolder.listView.setAdapter(new MusicRowAdapter(context, entries,categories,false));
        }
    }

    /**
     * Holds the views of one section header and its horizontal row.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private RecyclerView listView;
        private ImageView moreButton;
        private RelativeLayout headerContainer;

        public HeaderViewHolder(final View view) {

            super(view);
            titleText = view.findViewById(R.id.title);
            moreButton = view.findViewById(R.id.more);
            listView = view.findViewById(R.id.li);
            headerContainer = view.findViewById(R.id.header);
        }
    }

    /**
     * Holds the single banner image of the ad entry.
     */
    public static class AdsViewHolder extends RecyclerView.ViewHolder {
        private ImageView adImage;

        public AdsViewHolder(final View view) {

            super(view);
            adImage = view.findViewById(R.id.image_ads);
        }
    }
}
