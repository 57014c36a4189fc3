/*
 * Plain holder for one notification's detail, with setters and getters and no checks. Apart from
 * title, its fields match the extras NotificationAdapter puts on its intent: Id, Type, Text,
 * ConcertLink and FromSimpleFragment. Until they are set, the ints stay 0, the strings null and
 * the flag false.
 */
package ir.evvovik.music.awatar.MainPage;

public class NotificationDetail {
    private String title;
    private int type;
    private String text;
    private int id;
    private String concertLink;
    private boolean fromSimpleFragment;

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFromSimpleFragment(boolean fromSimpleFragment) {
        this.fromSimpleFragment = fromSimpleFragment;
    }

    public int getId() {
        return id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setConcertLink(String concertLink) {
        this.concertLink = concertLink;
    }

    public String getConcertLink() {
        return concertLink;
    }

    public String getText() {
        return text;
    }

    public boolean isFromSimpleFragment() {
        return fromSimpleFragment;
    }
}
