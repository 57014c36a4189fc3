/*
 * Shows a list of NotificationItem rows, each with a title and a more icon, and opens
 * InnerNotitficationDetail when a row or its icon is tapped. RecyclerView calls
 * onCreateViewHolder, which inflates inner_notification_items_layout through createItemViewHolder,
 * and then onBindViewHolder, which hands off to bindItem. bindItem picks the icon from the theme
 * and the item's viewed value, then attaches two click handlers. Both handlers build the same
 * intent from the item's fields plus the fromSimpleFragment flag given at construction.
 */
package ir.evvovik.music.awatar.MainPage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter {
    /**
     * The constructor replaces this default with the caller's list itself, not a copy; a null list
     * is allowed and counts as empty.
     */
    private List<NotificationItem> items = new ArrayList<>();
    private Context context;
    /**
     * Passed on to the detail screen as the FromSimpleFragment extra: SimpleNotificationFragment
     * passes true and NotificationFragment passes false.
     */
    private boolean fromSimpleFragment = false;

    public NotificationAdapter(Context context, List<NotificationItem> items, boolean fromSimpleFragment) {
        this.context = context;
        this.items = items;
        this.fromSimpleFragment = fromSimpleFragment;
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // The view type argument is ignored, because every row uses the same layout and holder.
        return createItemViewHolder(parent, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createItemViewHolder is the only place holders are made.
        bindItem((ItemViewHolder) viewHolder, position);
    }

    public void bindItem(ItemViewHolder viewHolder, final int position) {
        // The icon depends on two inputs. In the light theme a viewed value other than 1 gives
        // ic_more_light_circle, and in the dark theme it gives ic_action_white_more; a value of
        // exactly 1 gives ic_action_red_more in both. Each branch sets an image, so a recycled
        // holder never keeps the previous row's icon.
        if (AppUtils.isLightTheme()) {
            if (items.get(position).getViewed() != 1)
                viewHolder.moreButton.setImageResource(R.drawable.ic_more_light_circle);
            else
                viewHolder.moreButton.setImageResource(R.drawable.ic_action_red_more);

        } else {
            if (items.get(position).getViewed() != 1)
                viewHolder.moreButton.setImageResource(R.drawable.ic_action_white_more);
            else
                viewHolder.moreButton.setImageResource(R.drawable.ic_action_red_more);
        }
        viewHolder.titleView.setText(items.get(position).getTitle());
        // Both listeners use the position captured at bind time to read items when tapped, so the
        // list must not be reordered or shortened without rebinding. The Id extra carries the
        // item's parentId. Items from the simple list arrive with Text and ConcertLink null and
        // Type -1.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, InnerNotitficationDetail.class);
                intent.putExtra("Id", items.get(position).getParentId());
                intent.putExtra("Text", items.get(position).getText());
                intent.putExtra("Type", items.get(position).getType());
                intent.putExtra("FromSimpleFragment", fromSimpleFragment);
                intent.putExtra("ConcertLink",items.get(position).getConcertLink());
                context.startActivity(intent);
            }
        });
        // Tapping the more icon opens the same screen with the same extras as tapping the row.
        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,InnerNotitficationDetail.class);
                intent.putExtra("Id",items.get(position).getParentId());
                intent.putExtra("Text",items.get(position).getText());
                intent.putExtra("Type",items.get(position).getType());
                intent.putExtra("FromSimpleFragment",fromSimpleFragment);
                intent.putExtra("ConcertLink",items.get(position).getConcertLink());

                context.startActivity(intent);
            }
        });
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int i) {
        // Inflates with the adapter's context and attachToRoot false, since RecyclerView adds the
        // row view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.inner_notification_items_layout, parent, false);
        return new ItemViewHolder(view);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView moreButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            moreButton = (ImageView) itemView.findViewById(R.id.btn_more);
        }
    }
}
