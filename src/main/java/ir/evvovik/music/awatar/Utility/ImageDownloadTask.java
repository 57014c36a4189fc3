/*
 * Downloads the image at the URL given as the first parameter on the AsyncTask worker thread,
 * decodes it to a bitmap and hands it to ShareImageSaver, which writes it to disk.
 */
package ir.evvovik.music.awatar.Utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<String, Void, Boolean> {

	protected Boolean downloadImage(String... params) {
		try {
			URL url = new URL(params[0]);
			InputStream in = url.openConnection().getInputStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			new ShareImageSaver().saveShareImage(bmp);
			return true;
		} catch (IOException e) {
			// Any I/O failure while opening or reading the URL, including a malformed URL, reports
			// false instead of throwing.
			return false;
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return downloadImage(params);
	}
}
