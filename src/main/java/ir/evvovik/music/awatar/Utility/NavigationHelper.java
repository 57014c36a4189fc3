/*
 * Opens the artist screen for type 2 or the video screen for type 4, putting the id in the extras
 * under "Id"; any other type does nothing.
 */
package ir.evvovik.music.awatar.Utility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ir.evvovik.music.awatar.Artist.Activity.ArtistActivity;
import ir.evvovik.music.awatar.VideoTab.VideoFirst;

public class NavigationHelper {

    //  open screen by type
    public static void openScreen(Context context,int type, int id) {
        Intent i;
        Bundle bundle;
        switch (type) {
            case 2:
                i = new Intent(context, ArtistActivity.class);
                bundle = new Bundle();
                break;
            case 4:
                i = new Intent(context, VideoFirst.class);
                bundle = new Bundle();
                break;
            default:
                return;
        }
        bundle.putInt("Id", id);
        i.putExtras(bundle);
        // The context may not be an Activity, and Android requires NEW_TASK to start an activity
        // from a non-Activity context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
