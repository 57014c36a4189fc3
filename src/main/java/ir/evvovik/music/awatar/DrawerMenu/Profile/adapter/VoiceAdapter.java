/*
 * Shows the user's voice badges as rows, each with a circular image and the voice id as text. The
 * context, the list and the listener come from the constructor. Each bind adjusts the text colour
 * for the light theme, loads the image with no caching, shows the id, and sets a tap handler that
 * passes the item's voice id and image URL to the listener.
 */
package ir.evvovik.music.awatar.DrawerMenu.Profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.evvovik.music.awatar.DrawerMenu.Profile.model.ProfileBadge;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.ComponentProvider;

import java.util.List;

/**
 * Shows the user's voice badges. Tapping one reports its voice id and image URL to the listener.
 */
public class VoiceAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ProfileBadge> voices;
    /**
     * Receives the id and the image URL of the tapped badge together, so it needs no lookup of its
     * own.
     */
    private OnVoiceSelectedListener listener;

    public interface OnVoiceSelectedListener {
        void onVoiceSelected(int voiceId, String imageUrl);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if (voices != null) {
            return voices.size();
        }
        return 0;
    }

    public VoiceAdapter(Context context, List<ProfileBadge> voices, OnVoiceSelectedListener listener) {
        this.context = context;
        this.voices = voices;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVoiceHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVoice((VoiceViewHolder) holder, position);
    }

    public class VoiceViewHolder extends RecyclerView.ViewHolder {

        /**
         * Circular image and id text of one badge row, found once when the row is inflated.
         */
        private CircleImageView voiceImage;
        private TextView voiceIdText;

        public VoiceViewHolder(View itemView) {
            super(itemView);

            voiceImage = itemView.findViewById(R.id.image_my_voice);
            voiceIdText = itemView.findViewById(R.id.txt_voice_id);
        }
    }

    public void bindVoice(final VoiceViewHolder holder, final int position) {
        // The black text colour is set only for the light theme. In any other theme the row keeps
        // the colour from its layout.
        if (AppUtils.isLightTheme())
            holder.voiceIdText.setTextColor(context.getResources().getColor(R.color.black));
        // Size parameters are appended with '&', so the image URL must already carry a query
        // string.
        ComponentProvider.getComponent(context).load(voices.get(position).getImageUrl() + "&width=150&height=150")
                .centerCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.voiceImage);
        // String.valueOf is needed because setText(int) would treat the voice id as a string resource
        // id.
        holder.voiceIdText.setText(String.valueOf(voices.get(position).getVoiceId()));
        // The listener uses the position captured at bind time. It is set again on each bind, so a
        // recycled row reports its newly bound item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read from the same list entry, so the id and the URL always
                // belong to the same badge. The listener has no null check and must be supplied.
                listener.onVoiceSelected(voices.get(position).getVoiceId(),voices.get(position).getImageUrl());
            }
        });
    }

    public VoiceViewHolder createVoiceHolder(ViewGroup parent, int viewType) {
        // Inflates the badge row with the context given to the constructor.
        View itemLayout = LayoutInflater.from(context).inflate(R.layout.my_voice_item_layout, parent, false);
        VoiceViewHolder holder = new VoiceViewHolder(itemLayout);
        return holder;
    }
}
