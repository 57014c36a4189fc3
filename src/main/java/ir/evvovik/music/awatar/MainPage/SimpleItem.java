/*
 * Plain holder pairing an id with a title, set and read through setters and getters with no
 * checks.
 */
package ir.evvovik.music.awatar.MainPage;

public class SimpleItem {
    private int id;
    private String title;

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }
}
