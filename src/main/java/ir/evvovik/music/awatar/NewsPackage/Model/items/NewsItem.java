/*
 * Plain holder for one news entry, filled through setters and read by the news screens. Setting
 * video, music or gallery also sets the matching public has* flag to true, even when the value is
 * null. Nothing here resets a flag, so an instance that is reused keeps the flags from earlier
 * sets.
 */
package ir.evvovik.music.awatar.NewsPackage.Model.items;

/**
 * One news item. Setting a video, song or gallery also raises its has* flag, which the news page
 * reads to light up and enable the matching button.
 */
public class NewsItem {
    /**
     * Public and writable directly; they start false until the matching setter runs.
     */
    public boolean hasVideo;
    public boolean hasMusic;
    public boolean hasGallery;
    private int id;
    private String imageUrl;
    private String title;
    private String summary;
    private String content;
    /**
     * Passed to NewsSliderItem when the item appears in the slider.
     */
    private boolean type;
    private NewsMedia video;
    private NewsSong music;
    private NewsMedia gallery;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean getType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    public NewsMedia getVideo() {
        return video;
    }

    public void setVideo(NewsMedia video) {
        this.video = video;
        hasVideo = true;
    }

    public NewsSong getMusic() {
        return music;
    }

    public void setMusic(NewsSong music) {
        this.music = music;
        hasMusic = true;
    }

    public void setGallery(NewsMedia gallery) {
        this.gallery = gallery;
        hasGallery = true;
    }
}
