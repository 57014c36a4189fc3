/*
 * Fills one horizontal strip and routes taps on its rows. In custom mode each row shows a remote
 * image and text, and a tap opens ListActivity with extras read from its NotificationEntry.
 * Otherwise createHolder picks a layout from the row's id and bindHolder fills it. A tap on a type
 * 1 row queues the whole list and starts SongService at that row if the network is up. A type 2
 * row calls open() on its item. Holders forward clicks to the listener that bindHolder sets on
 * each bind.
 */
package ir.evvovik.music.awatar.Game.a;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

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

/**
 * A horizontal strip of one section. When customMode is true, rows come from customCategories and
 * all use view type 3. Otherwise rows come from categories, and each row's view type is its item
 * id.
 */
public class CategoryAdapter extends RecyclerView.Adapter {

    public final int spanCount = 3;
    public ArrayList<ConcertInfo> categories = new ArrayList<>();
    private Context context;
    /**
     * Scratch reference to the row being bound, overwritten on every bind. The click listeners
     * read categories by their captured position instead.
     */
    private ConcertInfo currentItem = new ConcertInfo();
    private boolean customMode = false;
    private ArrayList<NotificationEntry> customCategories;

    public CategoryAdapter(Context context, ArrayList<ConcertInfo> categories, ArrayList<NotificationEntry> customCategories, boolean customMode) {
        this.context = context;
        this.categories = categories;
        this.customCategories = customCategories;
        this.customMode = customMode;
    }

    @Override
    public int getItemCount() {
        if (customMode) {
            return customCategories.size();
        } else {
            return categories.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Ids serve directly as view types, so every non-custom item needs id 1 or 2, the only
        // non-custom layouts createHolder inflates.
        if (customMode)
            return 3;
        else
            return categories.get(position).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CategoryViewHolder) holder, position);
    }

    public void bindHolder(CategoryViewHolder holder, final int position) {
        if (customMode) {
            // The entry's title serves as the image URL base, with a 150 by 150 size query
            // appended. Only the memory cache is skipped.
            ComponentProvider.getComponent(context)
                    .load(this.customCategories.get(position).getTitle() + "&width=150&height=150")
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(holder.imageView);
            holder.titleView.setText(customCategories.get(position).getText());
            // This replaces the holder's own click handler, so in custom mode the holder's
            // clickListener never sees a tap.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extras come from fields with other names: Type from parentId, Order from
                    // viewed and Id from type. NEW_TASK lets the start work from a context that is
                    // not an Activity.
                    Intent intent = new Intent(context, ListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("stringType", customCategories.get(position).getText());
                    bundle.putString("Key", " ");
                    bundle.putBoolean("iscoustom", true);
                    bundle.putString("Tag", "");
                    bundle.putInt("Type", customCategories.get(position).getParentId());
                    bundle.putInt("Order", customCategories.get(position).getViewed());
                    bundle.putInt("Id", customCategories.get(position).getType());
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        } else {
            currentItem = this.categories.get(position);
            switch (currentItem.getId()) {
                case 1:
                    holder.titleView.setText("" + currentItem.getTitle());
                    // With neither memory nor disk cache, each bind fetches the image again; the
                    // placeholder covers both loading and failure.
                    ComponentProvider.getComponent(context)
                            .load(currentItem.getImageUrl() + "&width=150&height=150")
                            .placeholder(R.drawable.video_placeholder)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(R.drawable.video_placeholder)
                            .centerCrop()
                            .into(holder.imageView);
                    holder.setClickListener(new OnViewActionListener() {
                        @Override
                        public void onViewAction(View view, int itemPosition, boolean isLongClick) {
                            // Long presses are ignored, and a tap while offline only shows a
                            // toast.
                            if (!isLongClick) {
                                if (AppConfig.isNetworkConnected(context)) {
                                    // The whole strip becomes the playback queue and loadCount
                                    // marks the tapped index, so the service starts at that item.
                                    // Both are set before startService.
                                    AppUtils.setQueue(categories);
                                    MyApplication.getInstance().logSelectContentFirst("پخش دکلمه");
                                    AppState.isPlaybackPaused = false;
                                    AppState.isActive = false;
                                    AppState.loadCount = position;
                                    Intent i = new Intent(context, SongService.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startService(i);
                                } else {
                                    AppUtils.showToast(context,
                                            context.getString(R.string.SnackMessage),
                                            true);
                                }
                            }
                        }
                    });
                    break;
                case 2:
                    // Type 2 rows show the date as the title and the item's title as the subtitle.
                    holder.titleView.setText("" + currentItem.getDate());
                    holder.subtitleView.setText(currentItem.getTitle());
                    ComponentProvider.getComponent(context)
                            .load(currentItem.getImageUrl() + "&width=150&height=150")
                            .placeholder(R.drawable.video_placeholder)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(R.drawable.video_placeholder)
                            .centerCrop()
                            .into(holder.imageView);
                    holder.setClickListener(new OnViewActionListener() {
                        @Override
                        public void onViewAction(View view, int itemPosition, boolean isLongClick) {

                            // There is no isLongClick check, so both a tap and a long press open
                            // the item.
                            categories.get(position).open();
                        }
                    });
                    break;
            }
        }
    }

    public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        CategoryViewHolder vh = null;
        View itemView = null;
        switch (viewType) {
            case 1:
                Log.e("samview2", String.valueOf(viewType));
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.deklamation_item_layout, parent, false);
                vh = new CategoryViewHolder(itemView);
                break;
            case 2:
                Log.e("samview", String.valueOf(viewType));
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.first_page_grid_row_layout, parent, false);
                vh = new CategoryViewHolder(itemView);
                break;
            case 3:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item_layout, parent, false);
                vh = new CategoryViewHolder(itemView);
                break;
        }
        // Every row gets the selection background and is made clickable, whatever its layout.
        itemView.setBackgroundResource(R.drawable.selected);
        itemView.setClickable(true);
        return vh;
    }

    /**
     * Clicks and long presses go to clickListener. A click needs it set before the first touch;
     * a long press without it, as on custom-mode rows, does nothing.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView titleView;
        TextView subtitleView;
        ImageView imageView;
        private OnViewActionListener clickListener;

        public CategoryViewHolder(View view) {
            super(view);


            titleView = (TextView) view.findViewById(R.id.title_category);
            imageView = (ImageView) view.findViewById(R.id.image_category);
            subtitleView = (TextView) view.findViewById(R.id.textView2);
            view.setTag(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        public void setClickListener(OnViewActionListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            // Passes the live adapter position, but the listeners set in bindHolder use the
            // position captured when the row was bound.
            clickListener.onViewAction(v, getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click follows it.
            if (clickListener != null)
                clickListener.onViewAction(v, getAdapterPosition(), true);
            return true;
        }
    }
}
