/*
 * Builds the game menu. Position 0 is a start-recording header, and each later position p shows
 * section p - 1 with a title, a "more" icon and a nested horizontal strip backed by
 * CategoryAdapter. A header tap goes to RecordCallback for a user who is neither logged in nor
 * premium. It goes to PermissionCallback when the rules preference holds the no-value marker, and
 * otherwise starts the recorder through RecordingBuilder. On a section that is not custom, a tap
 * on its header or "more" opens ListActivity with that section's category fields.
 */
package ir.evvovik.music.awatar.Game.a;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ir.evvovik.music.awatar.Game.GameItem;
import ir.evvovik.music.awatar.Game.Recorder.RecordingBuilder;
import ir.evvovik.music.awatar.Game.Recorder.a.AudioSource;
import ir.evvovik.music.awatar.Game.Recorder.a.ChannelConfig;
import ir.evvovik.music.awatar.Game.Recorder.a.SampleRate;
import ir.evvovik.music.awatar.List.ListActivity;
import ir.evvovik.music.awatar.MainPage.ConcertInfo;
import ir.evvovik.music.awatar.MainPage.MainActivity;
import ir.evvovik.music.awatar.MainPage.NotificationEntry;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.ComponentProvider;
import ir.evvovik.music.awatar.Utility.SpacingItemDecoration;
import ir.evvovik.music.awatar.app.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class GameMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must stay 0, because onCreateViewHolder tests viewType against the literal 0, not against
     * this field.
     */
    private static int headerType = 0;
    public static int itemType = 1;
    private Context context;
    private List<GameItem> sections;
    private ArrayList<NotificationEntry> customCategories;
    private ArrayList<ConcertInfo> categories;
    private PermissionCallback deniedCallback;
    private RecordCallback recordCallback;

    public GameMenuAdapter() {

    }

    /**
     * sections is kept by reference and read on every count and bind, so changes to it need a
     * notify call before the list updates.
     */
    public GameMenuAdapter(Context context, List<GameItem> sections, PermissionCallback permissionCallback, RecordCallback recordCallback) {
        this.context = context;
        this.sections = sections;
        deniedCallback = permissionCallback;
        this.recordCallback = recordCallback;
    }

    // one extra row for the start-game header
    @Override
    public int getItemCount() {
        return sections.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with three sections the count is 4; position 0 is the header and positions 1 to
        // 3 show sections 0 to 2.
        if (position == 0) {
            return headerType;
        } else {
            return itemType;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View itemView = null;
        if (viewType == 0) {
            itemView = LayoutInflater.from(context).inflate(R.layout.layout_start_game, parent, false);
            vh = new StartViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.first_page_header_layout, parent, false);
            vh = new SectionViewHolder(itemView);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == headerType) {
            final StartViewHolder gameHolder = (StartViewHolder) holder;
            // Loads a local drawable through Glide, skipping the memory cache but caching on disk.
            ComponentProvider.getComponent(context)
                    .load(Integer.valueOf(R.drawable.microphon_dek))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(gameHolder.iconView);
            gameHolder.titleView.setTypeface(MyApplication.getInstance().getTypeface(context));
            gameHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run in order. A user who is neither logged in nor premium goes to
                    // RecordCallback. Otherwise a rules preference still at the no-value marker
                    // goes to PermissionCallback, and only after that does recording start.
                    if (!AppConfig.isUserLoggedIn() && !AppConfig.isPremiumUser()) {
                        recordCallback.onRecordClick();
                    } else {
                        if (AppConfig.getPreference(AppConfig.rulesVerifiedKey).equals(AppConfig.noValue)) {
                            deniedCallback.onPermissionDenied();
                        } else {
                            // The cast needs the adapter's context to be a MainActivity, or the
                            // tap throws ClassCastException.
                            RecordingBuilder.with((MainActivity) context)
                                    .setFilePath(AppConfig.externalStorageDir + "/awatar/" + "audio.m4a")
                                    .setColor(ResourcesCompat.getColor(context.getResources(), R.color.BlueAwatar, null))
                                    .setRequestCode(1)
                                    .setSource(AudioSource.MIC)
                                    .setChannel(ChannelConfig.STEREO)
                                    .setSampleRate(SampleRate.HZ_48000)
                                    .setAutoStart(true)
                                    .setAutoStart(false)
                                    .setMaxDuration(299)
                                    .setKeepDisplayOn(true)
                                    .record();
                        }
                    }
                }
            });
        } else {
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            // Subtract one because row 0 is the header.
            customCategories = sections.get(position - 1).pages;
            categories = sections.get(position - 1).players;
            sectionHolder.titleView.setText(sections.get(position - 1).title);
            // boxPosition == 3 marks a section of custom entries. It hides "more", disables header
            // navigation, and puts CategoryAdapter in custom mode.
            if (sections.get(position - 1).boxPosition == 3)
                sectionHolder.moreView.setVisibility(View.GONE);
            else
                sectionHolder.moreView.setVisibility(View.VISIBLE);
            // The header tap and the "more" tap build the same extras from the section's category.
            // That category must be non-null for any section whose boxPosition is not 3, and
            // mediaReadyFlag is set before the activity starts.
            sectionHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // boxPosition is read again from the live list at tap time, not taken from the
                    // bind.
                    if (sections.get(position - 1).boxPosition != 3) {
                        Intent intent = new Intent(context, ListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("Key", "");
                        bundle.putBoolean("iscoustom", true);
                        bundle.putString("stringType", sections.get(position - 1).title);
                        bundle.putString("Tag", sections.get(position - 1).category.getName());
                        bundle.putInt("Type", sections.get(position - 1).category.getType());
                        bundle.putInt("Order", sections.get(position - 1).category.getOrder());
                        bundle.putInt("Id", sections.get(position - 1).category.getId());
                        AppConfig.mediaReadyFlag = true;
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }

            });
            sectionHolder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sections.get(position - 1).boxPosition != 3) {
                        Intent intent = new Intent(context, ListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("Key", "");
                        bundle.putBoolean("iscoustom", true);
                        bundle.putString("stringType", sections.get(position - 1).title);
                        bundle.putString("Tag", sections.get(position - 1).category.getName());
                        bundle.putInt("Type", sections.get(position - 1).category.getType());
                        bundle.putInt("Order", sections.get(position - 1).category.getOrder());
                        bundle.putInt("Id", sections.get(position - 1).category.getId());
                        intent.putExtras(bundle);
                        AppConfig.mediaReadyFlag = true;
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
            // A rebound holder's list already has its spacing.
            if (sectionHolder.itemList.getItemDecorationCount() == 0)
                sectionHolder.itemList.addItemDecoration(new SpacingItemDecoration(context));
            // A new layout manager and a new strip adapter are set on every bind, so a reused row
            // starts its strip from the first item.
            sectionHolder.itemList.setHasFixedSize(true);
            sectionHolder.itemList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

            // The strip's mode follows the same boxPosition == 3 rule used above.
            if (sections.get(position - 1).boxPosition == 3)
                sectionHolder.itemList.setAdapter(new CategoryAdapter(context, sections.get(position - 1).players, sections.get(position - 1).pages, true));
            else
                sectionHolder.itemList.setAdapter(new CategoryAdapter(context, sections.get(position - 1).players, sections.get(position - 1).pages, false));

        }

    }

    /**
     * Holds the title, "more" icon, nested strip and clickable header of one section row.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView moreView;
        private RecyclerView itemList;
        private RelativeLayout headerLayout;

        public SectionViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            moreView = (ImageView) view.findViewById(R.id.more);
            itemList = (RecyclerView) view.findViewById(R.id.li);
            headerLayout = (RelativeLayout) view.findViewById(R.id.header);

        }

    }

    /**
     * Holds the start-game header's title, which gets the app typeface on each bind, and its
     * microphone icon.
     */
    public static class StartViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView iconView;

        public StartViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.txt_start_game);
            iconView = (ImageView) view.findViewById(R.id.image_start_game);
        }
    }

    /**
     * Called from the header tap when the rules preference still holds the no-value marker, and
     * recording does not start.
     */
    public interface PermissionCallback {
        void onPermissionDenied();
    }

    /**
     * Called from the header tap, instead of recording, when the user is neither logged in nor
     * premium.
     */
    public interface RecordCallback {
        void onRecordClick();
    }
}
