/*
 * Small file checks. fileExists accepts only a regular file. isAudioFile and isImageFile compare
 * the lower-cased text after the last dot with fixed lists. resolveFilePath turns a content Uri
 * into a path by querying the media store's DATA column.
 */
package ir.evvovik.music.awatar.Utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Checks on picked files: whether a path exists, its type by extension, and the file path behind a
 * picker's content Uri.
 */
public class FileUtils {

    private static final List<String> audioExtensions = Arrays.asList("mp3", "wav", "m4a", "aac", "ogg", "amr", "3gp");
    private static final List<String> imageExtensions = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    public static boolean fileExists(String path) {
        // A directory or a null path gives false.
        return path != null && new File(path).isFile();
    }

    public static boolean isAudioFile(String path) {
        return audioExtensions.contains(extension(path));
    }

    public static boolean isImageFile(String path) {
        return imageExtensions.contains(extension(path));
    }

    private static String extension(String path) {
        // A path with no dot gives "", which is in neither list. A dot only in a folder name, as
        // in "/a.b/song", gives "b/song", which is also in neither list.
        if (path == null || path.lastIndexOf('.') < 0) return "";
        // Locale.ROOT keeps lower-casing the same whatever the device language, so "SONG.MP3"
        // gives "mp3".
        return path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * The media store's file path of a picked Uri ("Audio" or "Image" tells which store a document
     * Uri belongs to), or "" when it has none.
     */
    public static String resolveFilePath(Uri uri, Context context, String type) {
        Uri contentUri = uri;
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id such as "audio:42" is split on ':' and its last part, 42, becomes the
            // _ID searched in the store that type selects; any type other than "Image" selects
            // audio. Uris that are not document Uris are queried as they are, with no selection.
            String[] parts = DocumentsContract.getDocumentId(uri).split(":");
            contentUri = type.equals("Image") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.MediaColumns._ID + "=?";
            selectionArgs = new String[]{parts[parts.length - 1]};
        }
        // Any exception from the query or the cursor ends in "", and try-with-resources closes the
        // cursor on every path.
        try (Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
