/*
 * Holds one video entry of the kind the video adapter passes to its selection callback: thumbnail
 * bitmap, title and file path. Each is read and written through plain accessors and stays null
 * until set.
 */
package ir.evvovik.music.awatar.DrawerMenu.ArchivePackage;

import android.graphics.Bitmap;

public class ArchiveVideoItem {
    private Bitmap thumbnail;
    private String title;
    private String path;

    public String getPath() {
        return path;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }


}
