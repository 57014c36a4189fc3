/*
 * Saves a bitmap as share.jpg in the awatar_cash folder at the root of external storage, so each
 * call replaces the image left by the previous one. Failures while writing are printed and not
 * reported to the caller.
 */
package ir.evvovik.music.awatar.Utility;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class ShareImageSaver {
    private File cacheDir;

    public void saveShareImage(Bitmap bmp) {
        String root = Environment.getExternalStorageDirectory().toString();
        cacheDir = new File(root + "/awatar_cash");
        // The result of mkdirs is ignored. If the folder cannot be made, opening the stream below
        // fails and is caught.
        cacheDir.mkdirs();

        File saveShareBitmap = new File(cacheDir, "share.jpg");
        if (saveShareBitmap.exists()) {
            saveShareBitmap.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(saveShareBitmap);
            // JPEG at quality 90 out of 100.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);

            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
