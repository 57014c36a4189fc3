package ir.evvovik.music.awatar.MainPage;

/**
 * The more button of a list: its id, type, order and tag (name). name is public as well as having
 * accessors, so it can change without setName. Type and order are plain ints with no range check.
 */
public class ArtistInfo {
    private int id;

    private int type;
    private int order;
    public String name;

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }
}
