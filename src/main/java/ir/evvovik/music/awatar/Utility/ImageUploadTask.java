/*
 * An AsyncTask that posts a Bitmap as a JPEG body to AppConfig's upload address, with the stored
 * UserId in the query string. An HTTP 200 counts as success; anything else, including an
 * exception, counts as failure. The callback comes in through the params rather than a constructor
 * and is kept in a field for onPostExecute.
 */
package ir.evvovik.music.awatar.Utility;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the user's new profile photo as JPEG for the stored UserId. Run as
 * execute(bitmap, callback); the callback hears the start and the outcome.
 */
public class ImageUploadTask extends AsyncTask<Object, Void, Boolean> {

    private UploadCallback callback;

    public interface UploadCallback {
        void onUploadStarted();

        void onSuccess();

        void onFailure();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Bitmap bitmap = (Bitmap) params[0];
        // onUploadStarted is called from doInBackground, so it runs on the worker thread, while
        // onSuccess and onFailure run on the main thread.
        callback = (UploadCallback) params[1];
        callback.onUploadStarted();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.BASE_URL + AppConfig.UPLOAD_IMAGE_PATH
                    + "?UserId=" + AppConfig.getPreference("UserId")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "image/jpeg");
            OutputStream out = connection.getOutputStream();
            // Quality is 90 out of 100. compress writes straight into the request body, so the
            // image is never held as a byte array here.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // Reading the response code completes the request and waits for the answer. Only
            // exactly 200 counts, so 201 or 204 are reported as failure.
            boolean uploaded = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
            return uploaded;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean uploaded) {
        if (uploaded)
            callback.onSuccess();
        else
            callback.onFailure();
    }
}
