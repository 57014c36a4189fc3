/*
 * Shows one song's cover art as a page of the player pager. newInstance packs the Song and a
 * download flag into the fragment arguments. onCreateView inflates the layout once per instance,
 * then bindViews reads the Song back on every call and loads its cover. The cover is requested
 * from the song's cover URL through the image loader. For songs that are not online, it is then
 * replaced by a bitmap that MetadataReader reads from the song's own URL.
 */
package ir.evvovik.music.awatar.MusicTab;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.metadata.MetadataReader;
import ir.evvovik.music.awatar.Utility.ComponentProvider;
import ir.evvovik.music.awatar.Utility.Song;

public class MusicPlayerFragment extends Fragment {

    private CardView cardView;
    private Song item;
    private View rootView;
    private ImageView coverImage;

    /**
     * The argument keys must match what bindViews reads back ("Item"). Song has to be Parcelable
     * to go into the Bundle.
     */
    public static MusicPlayerFragment newInstance(final Song item, final boolean hasDownload) {

        Bundle arguments = new Bundle();
        arguments.putParcelable("Item", item);
        arguments.putBoolean("hasDownload", hasDownload);

        final MusicPlayerFragment playerFragment = new MusicPlayerFragment();
        playerFragment.setArguments(arguments);
        return playerFragment;
    }

    /**
     * Runs on every onCreateView, even when rootView is reused, so item and coverImage are looked
     * up again and the cover is reloaded each time.
     */
    private void bindViews() {

        item = getArguments().getParcelable("Item");

        coverImage = rootView.findViewById(R.id.image);
        loadCover();

        cardView = rootView.findViewById(R.id.card_fragment_container);
    }

    private void loadCover() {

        // Memory and disk caching are both off, so every bind requests the image again. The
        // placeholder shows while it loads and also when it fails.
        ComponentProvider.getComponent(getContext().getApplicationContext())
                .load(item.getCoverUrl())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.video_placeholder)
                .fitCenter()
                .error(R.drawable.video_placeholder)
                .into(coverImage);

        // When isOnline() is false, the bitmap MetadataReader reads from item.getUrl()
        // overwrites whatever the request above put into coverImage.
        if (!item.isOnline()) {

            final MetadataReader metadataReader = new MetadataReader();
            final Bitmap cover = metadataReader.loadCover(item.getUrl());
            coverImage.setImageBitmap(cover);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept, so a recreated view hierarchy reuses the same rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.muisc_player_fragment_layout,
                    container, false);
        }

        bindViews();
        return rootView;
    }
}
