package ir.evvovik.music.awatar.MainPage;

/**
 * name is public as well as having accessors, so it can change without setName. Counts are plain
 * ints with no range check.
 */
public class ArtistInfo {
    private int id;

    private int plays;
    private int likes;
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

    public int getPlays() {
        return plays;
    }

    public void setPlays(int plays) {
        this.plays = plays;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getName() {
        return name;
    }
}
