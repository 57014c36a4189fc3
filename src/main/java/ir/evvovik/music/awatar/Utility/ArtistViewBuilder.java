/*
 * Inflates a chip TextView that shows the artist's title in the app typeface and, when tapped,
 * starts ArtistActivity with the artist's id in its extras.
 */
package ir.evvovik.music.awatar.Utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ir.evvovik.music.awatar.Artist.Activity.ArtistActivity;
import ir.evvovik.music.awatar.MainPage.SimpleItem;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.app.MyApplication;

/**
 * Builds the chip of one artist (title = name, id = artist id) that opens the artist's page.
 */
public class ArtistViewBuilder {

    /**
     * The chip is inflated with no parent, so the caller must add it to a container. The click
     * listener captures both the activity and the artist, so the chip keeps them alive for as long
     * as it exists.
     */
    public static View createArtistView(final Activity activity, final SimpleItem artist) {
        TextView chip = (TextView) LayoutInflater.from(activity).inflate(R.layout.artist_chip_layout, null);
        chip.setText(artist.getTitle());
        chip.setTypeface(MyApplication.getInstance().getTypeface(activity));
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ArtistActivity.class);
                Bundle bundle = new Bundle();
                // The id travels as an int under the key "Id", so the reading side must use getInt
                // with the same key.
                bundle.putInt("Id", artist.getId());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        return chip;
    }
}
