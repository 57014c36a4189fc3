/*
 * Shows avatar images in rows inflated from the avatar item layout. The context, the list and the
 * selection listener all come from the constructor. Binding loads each image centre-cropped and
 * sets a tap handler that passes that item's id to the listener.
 */
package ir.evvovik.music.awatar.DrawerMenu.Profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.evvovik.music.awatar.DrawerMenu.Profile.model.ProfileHeader;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.ComponentProvider;

import java.util.List;

/**
 * Shows avatar choices in a grid of images. Tapping one reports that avatar's id to the listener.
 */
public class AvatarAdapter extends RecyclerView.Adapter {

    /**
     * Used both to inflate the rows and to get the image loader.
     */
    private Context context;
    private OnAvatarSelectedListener listener;
    private List<ProfileHeader> avatars;

    public interface OnAvatarSelectedListener {
        void onAvatarSelected(int avatarId);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        if (avatars != null) {
            return avatars.size();
        }
        return 0;
    }

    public AvatarAdapter(Context context, List<ProfileHeader> avatars, OnAvatarSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        this.avatars = avatars;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAvatarHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAvatar((AvatarViewHolder) holder, position);
    }

    public class AvatarViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView avatarImage;

        public AvatarViewHolder(View itemView) {
            super(itemView);

            avatarImage = itemView.findViewById(R.id.avatar_item);
        }
    }

    public void bindAvatar(final AvatarViewHolder holder, final int position) {
        // The size parameters are appended with '&', so the image URL must already carry a query
        // string.
        ComponentProvider.getComponent(context).load(avatars.get(position).getImageUrl() + "&width=150&height=150")
                .skipMemoryCache(true).centerCrop()
                .into(holder.avatarImage);
        // A new listener is set on every bind, so a recycled view reports the item it was bound to
        // most recently.
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so the constructor must receive
                // one.
                listener.onAvatarSelected(avatars.get(position).getId());
            }
        });
    }

    public AvatarViewHolder createAvatarHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor rather than the parent's context.
        View itemLayout = LayoutInflater.from(context).inflate(R.layout.choose_avatar_item_layout, parent, false);
        AvatarViewHolder holder = new AvatarViewHolder(itemLayout);
        return holder;
    }
}
