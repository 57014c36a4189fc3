package ir.evvovik.music.awatar.DrawerMenu.Profile.model;

/**
 * One avatar the user can choose: the title is its image URL and the count its avatar id.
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

    public String getTitle() {
        return imageUrl;
    }

    public int getCount() {
        return id;
    }
}
