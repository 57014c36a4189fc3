package ir.evvovik.music.awatar.DrawerMenu.Profile.model;

/**
 * A followed artist row. FollowedArtistActivity fills it in these roles: name is the artist id as
 * text, email the title and phone the image URL.
 */
public class ProfileDetails {

    private String name;
    private String email;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
