/*
 * Builds ACTION_SEND chooser intents. shareNews sends plain text. shareMedia takes the chooser
 * title from the share_kinds array by type and sends "title - artist" with the url on the next
 * line.
 */
package ir.evvovik.music.awatar.Utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import ir.evvovik.music.awatar.R;

import java.io.File;

/**
 * Opens the system share sheet. Media shares carry the title, the artist and the link, with the
 * cover that ShareImageSaver last saved when there is one.
 */
public class ShareHelper {

    /**
     * type: 0 music, 1 video, 2 the app's own link.
     */
    public void shareMedia(int type, String url, Activity activity, String title, String artist) {
        String[] kinds = activity.getResources().getStringArray(R.array.share_kinds);
        // For example, title "Rain", artist "X" and url u give "Rain - X\nu". A type outside the
        // array's range throws ArrayIndexOutOfBoundsException.
        share(activity, kinds[type], title + " - " + artist + "\n" + url, title);
    }

    public void shareVideoNews(String url, Activity activity, String title, String artist) {
        shareMedia(1, url, activity, title, artist);
    }

    public void shareNews(String content, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_news)));
    }

    private void share(Activity activity, String chooserTitle, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        File image = new File(Environment.getExternalStorageDirectory() + "/awatar_cash/share.jpg");
        if (image.exists()) {
            // Other apps read the cover through the media store, not through a file path.
            try {
                // insertImage adds a new media store entry named after the title on every share
                // that carries a cover. A null result leaves the share as text only.
                String imageUri = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                        image.getPath(), title, null);
                if (imageUri != null) {
                    // Changing the type to image/jpeg lets image apps accept the share, while
                    // EXTRA_TEXT still carries the text.
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
