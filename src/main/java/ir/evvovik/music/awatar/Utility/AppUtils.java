/*
 * Static helpers used across screens. The only state they touch is AppState.pendingItems, which
 * setQueue and addToQueue replace with new lists of online Song entries built by onlineSong, plus
 * the preferences read through AppConfig. The other helpers wrap platform calls and turn failures
 * into neutral results: loadBitmap gives null and fileToBase64 gives "".
 */
package ir.evvovik.music.awatar.Utility;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ir.evvovik.music.awatar.DrawerMenu.Subscription.OTPZero;
import ir.evvovik.music.awatar.MainPage.ConcertInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Static helpers shared by the screens: toasts, theme, keyboard, permissions, the play queue and
 * bitmaps.
 */
public class AppUtils {

    public static void showToast(Context context, String message, boolean isLong) {
        Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    // ThemeHelper saves 2 for the light theme and 1 for the dark one; light is the default.
    public static boolean isLightTheme() {
        return !AppConfig.getPreference(ThemeHelper.themeKey).equals("1");
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, a new View is created so getWindowToken has an object to be called
        // on.
        if (view == null)
            view = new View(activity);
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // className must be fully qualified to match getClassName; on newer platforms
        // getRunningServices lists only the app's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * Turns list rows into the play queue: the media id (parentId) is the track id and its
     * address on the content server, SubTitle the artist, HasDownload the purchased flag.
     */
    public static void setQueue(ArrayList<ConcertInfo> items) {
        // A new list replaces the queue, so earlier entries are dropped rather than appended to.
        AppState.pendingItems = new ArrayList<>();
        // Each row maps by position onto onlineSong: parentId becomes the id, getDate the subtitle
        // and isFavorite the purchased flag.
        for (ConcertInfo item : items)
            AppState.pendingItems.add(onlineSong(item.getParentId(), item.getTitle(), item.getImageUrl(),
                    item.getDate(), item.isFavorite()));
    }

    public static void addToQueue(int id, String title, String imageUrl, String subtitle, boolean hasDownload) {
        // This also replaces the queue, which afterwards holds just this one song.
        AppState.pendingItems = new ArrayList<>();
        AppState.pendingItems.add(onlineSong(id, title, imageUrl, subtitle, hasDownload));
    }

    private static Song onlineSong(int id, String title, String imageUrl, String subtitle, boolean hasDownload) {
        Song song = new Song();
        song.title = title;
        song.artist = subtitle;
        // artist and subtitle both take the same subtitle value.
        song.subtitle = subtitle;
        // The stream address is downloadBaseUrl followed by the id, so id 42 gives downloadBaseUrl
        // + "42".
        song.url = AppConfig.downloadBaseUrl + id;
        song.id = id;
        song.coverUrl = imageUrl;
        song.online = true;
        song.purchased = hasDownload;
        return song;
    }

    public static void showPremiumDialog(final Context context) {
        // The positive button opens OTPZero in a new task; the null negative listener only
        // dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage("این محتوا ویژه مشترکین است. برای استفاده، مشترک شوید.")
                .setPositiveButton("اشتراک", (dialog, which) -> context.startActivity(
                        new Intent(context, OTPZero.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)))
                .setNegativeButton("انصراف", null)
                .show();
    }

    public static String randomCode() {
        // nextInt(900000) yields 0 to 899999, so the result runs from 100000 to 999999 and always
        // has six digits.
        return String.valueOf(100000 + new Random().nextInt(900000));
    }

    public static Bitmap loadAlbumArt(Context context, long albumId) {
        // Appends albumId to the MediaStore album-art content URI; art that is missing or
        // unreadable comes back as null from loadBitmap.
        return loadBitmap(context, ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId));
    }

    public static boolean isApiAtLeastJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static String fileToBase64(String path) {
        File file = new File(path);
        // The buffer is sized to the whole file, so the file must fit in an int-sized array and in
        // memory.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // A single read may return fewer bytes than asked for, so the loop keeps filling from
            // the current offset until the buffer is full.
            while (read < bytes.length)
                read += in.read(bytes, read, bytes.length - read);
        } catch (IOException e) {
            return "";
        }
        // NO_WRAP keeps the result on one line with no line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static Bitmap loadBitmap(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for undecodable data, and any exception while opening or
            // reading also gives null, so callers must check for null.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        // The smaller ratio fits the image inside a maxSize square while keeping its shape:
        // 2000x1000 with maxSize 500 gives ratios 0.25 and 0.5, so 500x250. A 100x50 image is
        // scaled up to 500x250 the same way.
        float ratio = Math.min((float) maxSize / bitmap.getWidth(), (float) maxSize / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                Math.round(bitmap.getHeight() * ratio), true);
    }
}
