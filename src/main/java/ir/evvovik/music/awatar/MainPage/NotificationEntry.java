/*
 * Plain holder for one notification row: a title, text, a type, a viewed marker and a parent id,
 * with setters and getters and no checks. It has the same fields as NotificationItem except the
 * concert link, and its type defaults to 0 rather than -1.
 */
package ir.evvovik.music.awatar.MainPage;

public class NotificationEntry {
    private String title;
    private String text;
    private int type;
    private int viewed;
    private int parentId;

    public String getTitle() {
        return title;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setViewed(int viewed) {
        this.viewed = viewed;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getParentId() {
        return parentId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getViewed() {
        return viewed;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }
}
