/*
 * Reads a media file's embedded cover picture, title and artist through a single
 * MediaMetadataRetriever that lasts as long as the reader. Each getter points the retriever at the
 * given path again before reading, so the getters can be called for any path in any order. Any
 * exception is swallowed and becomes null, and a missing picture or tag also gives null.
 */
package ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.metadata;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

public class MetadataReader {
    private MediaMetadataRetriever retriever;

    public MetadataReader() {
        this.retriever = new MediaMetadataRetriever();
    }

    public Bitmap loadCover(String path) {
        try {
            // The source is set on every call because the retriever only holds the last path it
            // was given.
            this.retriever.setDataSource(path);
            byte[] data = this.retriever.getEmbeddedPicture();
            if (data != null) {
                // The embedded bytes are decoded into a Bitmap here; bytes that cannot be decoded
                // give null.
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public String getTitle(String path) {
        try {
            this.retriever.setDataSource(path);
            return this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        } catch (Exception e) {
            return null;
        }
    }

    public String getArtist(String path) {
        try {
            this.retriever.setDataSource(path);
            return this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        } catch (Exception e) {
            return null;
        }
    }
}
