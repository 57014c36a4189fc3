/*
 * Plain holder for one voice entry, with setters for all three fields; only the image URL and the
 * voice id have getters.
 */
package ir.evvovik.music.awatar.DrawerMenu.Profile.model;

/**
 * One of the user's own voices in the "my voices" grid: its image, its number and the sender's
 * name.
 */
public class ProfileBadge {

    /**
     * Set and read as is; no field is checked for null.
     */
    private String imageUrl;
    private int voiceId;
    private String userName;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setVoiceId(int voiceId) {
        this.voiceId = voiceId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getVoiceId() {
        return voiceId;
    }
}
