/*
 * Holds one audio entry of the kind the music adapter passes to its selection callback: album art
 * bitmap, title, artist and file path. Each is set and read through plain accessors and stays null
 * until set.
 */
package ir.evvovik.music.awatar.DrawerMenu.ArchivePackage;

import android.graphics.Bitmap;

public class ArchiveAudioItem {
    private Bitmap albumArt;
    private String title;
    private String artist ;
    private String path;

    public String getPath() {
        return path;
    }

    public void setAlbumArt(Bitmap albumArt) {
        this.albumArt = albumArt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {

        return title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Bitmap getAlbumArt() {
        return albumArt;
    }
}
