/*
 * Plain holder for one notification row, as the two notification fragments parse it and
 * NotificationAdapter shows it, with setters and getters and no checks. The concert link is kept
 * in the field link but is reached through setConcertLink and getConcertLink.
 */
package ir.evvovik.music.awatar.MainPage;

public class NotificationItem {
    private String title;
    /**
     * Its meaning depends on who fills it: NotificationFragment stores 1 or 0 from the Viewed
     * boolean, and SimpleNotificationFragment stores the server's integer unchanged.
     */
    private int viewed;
    private int parentId;
    private String text;
    private String link;
    /**
     * Stays -1 unless setType is called; SimpleNotificationFragment never calls it, so its items
     * carry -1.
     */
    private int type=-1 ;

    public String getTitle() {
        return title;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getParentId() {
        return parentId;
    }

    public void setViewed(int viewed) {
        this.viewed = viewed;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getViewed() {
        return viewed;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setConcertLink(String link) {
        this.link = link;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
    public String getConcertLink() {
        return link;
    }
}
