/*
 * Drives the home page's vertical list of sections, with one row for each VideoTabModel entry. The
 * row at adapter position 1 is an ad banner, and every other row is a section header holding a
 * nested horizontal list. getItemViewType decides the row kind, and onCreateViewHolder and
 * onBindViewHolder both branch on that value, so the ad layout and AdViewHolder are only paired
 * with position 1. Each header bind passes the section's videos and categories to a new
 * VideoRowAdapter, which runs in category mode when the section's position field is 3. Header and
 * more-button taps open ListActivity with that section's header data.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ir.evvovik.music.awatar.List.ListActivity;
import ir.evvovik.music.awatar.MainPage.ConcertInfo;
import ir.evvovik.music.awatar.MainPage.MainActivity;
import ir.evvovik.music.awatar.MainPage.NotificationEntry;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.ComponentProvider;
import ir.evvovik.music.awatar.Utility.SpacingItemDecoration;
import ir.evvovik.music.awatar.VideoTab.model.VideoTabModel;

import java.util.ArrayList;
import java.util.List;

public class HomeSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are the two view type values. They only need to differ, because getItemViewType
     * returns them and both the create and bind methods compare against them.
     */
    private static int headerViewType = 2;
    private static int adsViewType = 1;
    /**
     * These two fields are overwritten on every header bind with the bound section's lists. They
     * are read only within that same bind, so they carry nothing from one row to the next.
     */
    private ArrayList<ConcertInfo> sectionVideos;
    private ArrayList<NotificationEntry> sectionCategories;
    private Context context;
    private List<VideoTabModel> sections;

    /**
     * The list is kept by reference and getItemCount reads its size, so any change to it has to be
     * followed by a RecyclerView notify call on this adapter.
     */
    public HomeSectionAdapter(Context ctx,List<VideoTabModel> homeSectionLists ) {
        context = ctx;
        sections=homeSectionLists;
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the second row is an ad, and a list with zero or one section has no ad row. For
        // example, with four sections, position 1 gets type 1 and positions 0, 2 and 3 get type 2.
        if(position==1){
            return adsViewType;
        }
        return headerViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType==adsViewType){
            View adsView=LayoutInflater.from(context).inflate(R.layout.ads_layout,parent,false);
            holder=new AdViewHolder(adsView);
        }else{
            View headerView=LayoutInflater.from(context).inflate(R.layout.first_page_header_layout,parent,false);
            holder=new SectionHeaderHolder(headerView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == adsViewType) {
            // In the ad slot, the section's banner URL is loaded, and only a height is
            // requested.
            AdViewHolder adsHolder=(AdViewHolder)holder;
            // Caching is turned off in both memory and disk, so every bind of the ad row fetches
            // the banner again.
            ComponentProvider.getComponent(context)
                    .load(sections.get(position).bannerUrl+"&height=160")
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(adsHolder.adImage);
            // The cast to MainActivity throws when the adapter was built with any other context,
            // and the empty catch then makes the tap do nothing.
            adsHolder.adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the ad moves the main pager one page back
                    try {
                        ((MainActivity)context).getViewPager().setCurrentItem(((MainActivity)context).getViewPager().getCurrentItem()-1);
                    }catch (Exception e){}
                }
            });

        }else {
            SectionHeaderHolder sectionHeaderHolder = (SectionHeaderHolder) holder;
            sectionCategories=sections.get(position).categories;
            sectionVideos=sections.get(position).videos;
            sectionHeaderHolder.title.setText(sections.get(position).title);
            // This is the section model's own position field, not the adapter position. The value
            // 3 marks a category section, for which both tap handlers below do nothing.
            if(sections.get(position).position==3){
                sectionHeaderHolder.moreButton.setVisibility(View.GONE);
            }
            else
                sectionHeaderHolder.moreButton.setVisibility(View.VISIBLE);
            // The header area and the more button run the same launch, and each one checks the
            // section's position field again. A category section's header therefore stays
            // clickable but starts nothing. The adapter position used inside is the one captured
            // when this row was bound.
            sectionHeaderHolder.header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sections.get(position).position!=3) {
                        Intent intent = new Intent(context, ListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("Key", "");
                        bundle.putBoolean("iscoustom", true);
                        bundle.putString("stringType", sections.get(position).title);
                        bundle.putString("Tag", sections.get(position).header.getName());
                        bundle.putInt("Type", sections.get(position).header.getType());
                        bundle.putInt("Order", sections.get(position).header.getOrder());
                        bundle.putInt("Id", sections.get(position).header.getId());
                        intent.putExtras(bundle);
                        ir.evvovik.music.awatar.Utility.AppConfig.mediaReadyFlag = false;
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not
                        // an Activity, such as an application context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
            sectionHeaderHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sections.get(position).position!=3) {
                        Intent intent = new Intent(context, ListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("Key", "");
                        bundle.putBoolean("iscoustom", true);
                        bundle.putString("stringType", sections.get(position).title);
                        bundle.putString("Tag", sections.get(position).header.getName());
                        bundle.putInt("Type", sections.get(position).header.getType());
                        bundle.putInt("Order", sections.get(position).header.getOrder());
                        bundle.putInt("Id", sections.get(position).header.getId());
                        intent.putExtras(bundle);
                        ir.evvovik.music.awatar.Utility.AppConfig.mediaReadyFlag = false;
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });

            // A recycled holder's list keeps the spacing it was given on its first bind.
            if (sectionHeaderHolder.list.getItemDecorationCount() == 0)
                sectionHeaderHolder.list.addItemDecoration(new SpacingItemDecoration(context));
            sectionHeaderHolder.list.setItemAnimator(null);
            sectionHeaderHolder.list.setHasFixedSize(true);
            // Each bind builds a new layout manager and a new VideoRowAdapter, so a recycled
            // header row never shows the previous section's items.
            sectionHeaderHolder.list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // Sections with position 3 show categories instead of videos
            if (sections.get(position).position!=3)
                sectionHeaderHolder.list.setAdapter(new VideoRowAdapter(context, sectionVideos, sectionCategories, false));
            else
                sectionHeaderHolder.list.setAdapter(new VideoRowAdapter(context, sectionVideos, sectionCategories, true));

        }
    }


    /**
     * Holds a header row's views: the title, the more button, the clickable header area and the
     * nested list with id li.
     */
    public static class SectionHeaderHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RecyclerView list;
        private ImageView moreButton;

        private RelativeLayout  header;
        public SectionHeaderHolder(View itemView){
            super(itemView);
            title=(TextView)itemView.findViewById(R.id.title);
            moreButton=(ImageView) itemView.findViewById(R.id.more);
            list=(RecyclerView)itemView.findViewById(R.id.li);
            header=(RelativeLayout)itemView.findViewById(R.id.header);
        }
    }

    /**
     * Holds the single banner image of the ad row.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        private ImageView adImage;
        public AdViewHolder(View itemView) {
            super(itemView);
            adImage=itemView.findViewById(R.id.image_ads);
        }
    }
}
