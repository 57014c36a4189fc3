/*
 * Mutable holder with a getter and setter per field and no checks; the artist id stays a String,
 * so a caller that needs a number must parse it.
 */
package ir.evvovik.music.awatar.DrawerMenu.Profile.model;

/**
 * A followed artist row: the artist id as text, the title and the image URL.
 */
public class ProfileDetails {

    private String artistId;
    private String title;
    private String imageUrl;

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
