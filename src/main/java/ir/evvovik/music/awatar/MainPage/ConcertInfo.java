/*
 * Holds one item's data as plain fields: an id, image URL, date, link, artist, title, description,
 * duration, rating, favourite and downloadable flags, and a parent id. Values go in through
 * setters and come back through getters unchanged, with no checks. The link has only a setter and
 * is read only by open, which passes it to Android as an ACTION_VIEW intent.
 */
package ir.evvovik.music.awatar.MainPage;

import android.content.Intent;
import android.net.Uri;

import ir.evvovik.music.awatar.app.MyApplication;

public class ConcertInfo {
    private int id;
    private String imageUrl;
    private String date;
    private String link;

    /**
     * Keeps the very ArtistInfo object passed to setArtist, so later changes made to that object
     * show up through getArtist.
     */
    private ArtistInfo artist;
    private String title;
    private String description;
    /**
     * duration and rating are plain ints stored as given, with no unit or range applied here.
     */
    private int duration;
    private int rating;
    private boolean favorite;
    private boolean downloadable;
    private int parentId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setArtist(ArtistInfo artist) {
        this.artist = artist;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getTitle() {
        return title;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getParentId() {
        return parentId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setLink(String link) {
        this.link = link;
    }

    // Opens the item's content (its link) in the app that shows such links.
    public void open() {
        // The intent is started from the application object rather than an activity, so
        // FLAG_ACTIVITY_NEW_TASK is required; setLink must have been called first, and
        // startActivity throws ActivityNotFoundException when no app handles the link.
        MyApplication.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public int getRating() {
        return rating;
    }

    public ArtistInfo getArtist() {
        return artist;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isDownloadable() {
        return downloadable;
    }
}
