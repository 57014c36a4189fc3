/*
 * Adapts a flat list of news items into a RecyclerView whose first row is a single slider holding
 * up to SLIDER_COUNT items, and whose later rows each show one of the remaining items.
 * getItemCount and onBindViewHolder share one offset: row p (p ≥ 1) shows item p + SLIDER_COUNT −
 * 1. Both kinds of row send taps through openNews, which starts NewsDetail with the item's id.
 */
package ir.evvovik.music.awatar.NewsPackage.Model.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import ir.evvovik.music.awatar.NewsPackage.Model.NewsDetail;
import ir.evvovik.music.awatar.NewsPackage.Model.NewsSliderItem;
import ir.evvovik.music.awatar.NewsPackage.Model.items.NewsItem;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.ComponentProvider;
import ir.evvovik.music.awatar.app.MyApplication;

import java.util.ArrayList;

/**
 * The news list: the first three items (parsed with full-size images) form the slider at the top,
 * the rest are rows with thumbnail, title and summary. A tap opens NewsDetail with the item's id.
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The slider holds this many items, and the same number shifts the row count and the
     * row-to-item mapping, so changing it moves both together.
     */
    private static final int SLIDER_COUNT = 3;
    private Context context;
    /**
     * The list is kept by reference, so changes made by the caller show up the next time a row is
     * bound.
     */
    private ArrayList<NewsItem> items;

    public NewsAdapter(Context context, ArrayList<NewsItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Uses the context given to the constructor, not the parent view's context, and passes the id
     * as the "id" extra.
     */
    private void openNews(int id) {
        Intent intent = new Intent(context, NewsDetail.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the slider and 1 a news row; onCreateViewHolder branches on the same values.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // For example, 5 items give 1 + max(0, 2) = 3 rows, 2 items give a single slider row, and
        // an empty list gives no rows at all, not even the slider.
        return items.isEmpty() ? 0 : 1 + Math.max(0, items.size() - SLIDER_COUNT);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            // ViewHolder is abstract, hence the empty anonymous subclass; the layout's root must
            // be a SliderLayout because onBindViewHolder casts itemView to one.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.news_slider_layout, parent, false)) {
            };
        }
        return new NewsViewHolder(inflater.inflate(R.layout.news_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            SliderLayout slider = (SliderLayout) holder.itemView;
            // A recycled slider row still holds the slides from its last bind, which would pile up
            // as duplicates without this clear.
            slider.removeAllSliders();
            // min keeps a list shorter than SLIDER_COUNT from being read past its end.
            for (int i = 0; i < Math.min(SLIDER_COUNT, items.size()); i++) {
                // Final so that each click listener captures the item of its own iteration.
                final NewsItem item = items.get(i);
                NewsSliderItem slide = new NewsSliderItem(context, item.getType());
                slide.description(item.getTitle()).image(item.getImageUrl());
                slide.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView s) {
                        openNews(item.getId());
                    }
                });
                slider.addSlider(slide);
            }
            return;
        }
        // With SLIDER_COUNT 3, position 1 reads index 3, the fourth item, because the first three
        // sit in the slider.
        final NewsItem item = items.get(position + SLIDER_COUNT - 1);
        NewsViewHolder newsHolder = (NewsViewHolder) holder;
        newsHolder.title.setText(item.getTitle());
        newsHolder.title.setTypeface(MyApplication.getInstance().getTypeface(context));
        newsHolder.summary.setText(item.getSummary());
        // The same drawable shows while the image loads and when loading fails.
        ComponentProvider.getComponent(context)
                .load(item.getImageUrl())
                .placeholder(R.drawable.video_placeholder)
                .error(R.drawable.video_placeholder)
                .into(newsHolder.image);
        // The listener is replaced on every bind, so a recycled row opens the item it now shows.
        newsHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNews(item.getId());
            }
        });
    }

    /**
     * Looks up the three views once per holder so that binding does no searching.
     */
    static class NewsViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title, summary;

        NewsViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.news_image);
            title = view.findViewById(R.id.news_title);
            summary = view.findViewById(R.id.news_summary);
        }
    }
}
