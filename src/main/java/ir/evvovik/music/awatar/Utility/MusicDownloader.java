/*
 * Starts downloads of music and video files into the app's folders through DownloadHelper.
 * downloadTrack first posts the user id and track id as JSON to the service. It copies the reply
 * into a NotificationDetail, then downloads only when the reply's ShopedByUser flag is true and
 * storage permission is granted. downloadVideo skips the server call and downloads directly. Both
 * build the destination path from a title and check it with isInsideFolder before they enqueue
 * anything.
 */
package ir.evvovik.music.awatar.Utility;

import android.content.Context;

import ir.evvovik.music.awatar.MainPage.NotificationDetail;
import ir.evvovik.music.awatar.app.MyApplication;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicDownloader {
    /**
     * Set by downloadVideo; downloadTrack is static and uses its own context parameter.
     */
    private Context context;

    public static void downloadTrack(final int Id, final Context context) {
            Map<String, String> params = new HashMap<>();
            // String concatenation turns any stored value into text, and a null preference becomes
            // the text "null".
            params.put("UserId", "" + AppConfig.getPreference("UserId"));
            params.put("MuiscId", "" + Id);
            String url = AppConfig.serviceUrl+AppConfig.userMusicShopedMethod;
            // In Volley, method 1 is POST; the params map becomes the JSON request body.
            JsonObjectRequest jsObjectRequest = new JsonObjectRequest(1, url, new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            NotificationDetail notification = new NotificationDetail();
                            // If a key is missing or has the wrong type, the fields set before it
                            // keep their values and the exception is swallowed, so the branch
                            // below may run with partial data.
                            try {
                                notification.setConcertLink(response.getString("FileName"));
                                notification.setId(response.getInt("ArtisId"));
                                notification.setType(response.getInt("Id"));
                                notification.setText(response.getString("Price"));
                                notification.setTitle(response.getString("Title"));
                                // The reply's ShopedByUser value goes into the FromSimpleFragment
                                // flag, which decides below whether to download or show
                                // buyFileMessage.
                                notification.setFromSimpleFragment(response.getBoolean("ShopedByUser"));
                            }catch (JSONException ignored){
                            }

                            try {
                                if (notification.isFromSimpleFragment()) {
                                    MyApplication.getInstance().trackEvent("دانلود ", " دانلود موسیقی", "کاربر یک موسیقی را دانلود کرد");
                                    if (AppUtils.hasStoragePermission(context)) {
                                        // The URL is made from the reply's Id (stored as type) and
                                        // FileName with its spaces removed; Id 42 and "my
                                        // song.mp3" give downloadBaseUrl + "42/mysong.mp3".
                                        String downloadUrl = AppConfig.downloadBaseUrl + notification.getType() + "/" + notification.getConcertLink().replace(" ", "");
                                        String destination = AppConfig.musicFolderPath + notification.getTitle() + ".mp3";
                                        // When a title leads outside the folder, for example
                                        // "../x", the download is skipped and no toast is shown.
                                        if (isInsideFolder(AppConfig.musicFolderPath, destination)) {
                                            DownloadHelper.enqueueDownload(context, downloadUrl, destination, String.valueOf(notification.getType()), notification.getTitle() + "   ");
                                            AppUtils.showToast(context, "شروع دانلود", false);
                                        }
                                    } else {
                                        AppUtils.showToast(context, "برای دانلود فایل ها ابتدا لازم است از تنظیمات گوشی مجوز حافظه را به آواتار بدهید", true);
                                    }
                                } else {
                                    AppUtils.showToast(context, AppConfig.buyFileMessage, false);
                                }
                            }catch (Exception ignored){}
                        }
                    }, new Response.ErrorListener() {
                // Network and server errors are ignored here, so the user gets no feedback when
                // the request fails.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };

            // Adding request to request queue
            jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0F));
            // Each call creates a new request queue; the retry policy set above gives a 500,000 ms
            // timeout and no retries.
            Volley.newRequestQueue(context).add(jsObjectRequest);

    }


    public void downloadVideo(int id,Context context,String title,String fileName){
        this.context = context;
        MyApplication.getInstance().trackEvent("دانلود", "دانلود ویدیو", "کاربر یک ویدیو را دانلود کرد");
        if (AppUtils.hasStoragePermission(context)) {
            // Unlike downloadTrack, this does not strip spaces from fileName and does not check
            // storage with the server first.
            String downloadUrl = AppConfig.downloadBaseUrl + id + "/" + fileName;
            String destination = AppConfig.videoFolderPath + title + ".mp4";
            if (isInsideFolder(AppConfig.videoFolderPath, destination)) {
                DownloadHelper.enqueueDownload(context,downloadUrl, destination,String.valueOf(id),title);
            }
        }else{
            AppUtils.showToast(context,"برای دانلود فایل ها ابتدا لازم است از تنظیمات گوشی مجوز حافظه را به آواتار بدهید",true);
        }
    }

    /**
     * This compares canonical paths, so "..", "." and symbolic links are resolved before the
     * comparison. The base path gets a trailing separator so a sibling such as "/music2" doesn't
     * pass for base "/music". A null folder becomes the working directory, and an IOException
     * gives false.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder == null ? "" : folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Base "/sdcard/Music" with target "/sdcard/Music/a.mp3" is true; target
            // "/sdcard/a.mp3", from title "../a", is false.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
