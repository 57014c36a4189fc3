/*
 * Mutable holder filled through its setters; the name can be set, but only the id and the image
 * URL are read back.
 */
package ir.evvovik.music.awatar.DrawerMenu.Profile.model;

/**
 * One avatar the user can choose: its id, image URL and name.
 */
public class ProfileHeader {

    private int id;
    private String imageUrl;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getId() {
        return id;
    }
}
