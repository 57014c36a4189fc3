package ir.evvovik.music.awatar.NewsPackage.Model.items;

/**
 * The song attached to a news item. Its file name is the catalogue id of the music.
 */
public class NewsSong extends NewsMedia {
}
