/*
 * Plain bean for an attached video or gallery; NewsSong extends it without adding fields.
 */
package ir.evvovik.music.awatar.NewsPackage.Model.items;

/**
 * A video or gallery attached to a news item: its media id, cover, name and file name on the
 * download server.
 */
public class NewsMedia {
    /**
     * Kept as a String, unlike the int id of NewsItem.
     */
    private String id;
    private String imageUrl;
    private String title;
    private String fileName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
