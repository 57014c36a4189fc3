/*
 * Holds one box of the game page: its title, its position, an artist category and lists of
 * notification pages and concert players.
 */
package ir.evvovik.music.awatar.Game;

import ir.evvovik.music.awatar.MainPage.ArtistInfo;
import ir.evvovik.music.awatar.MainPage.ConcertInfo;
import ir.evvovik.music.awatar.MainPage.NotificationEntry;

import java.util.ArrayList;

public class GameItem {
    public String title;
    public int boxPosition;
    public ArtistInfo category;
    public ArrayList<NotificationEntry> pages;
    public ArrayList<ConcertInfo> players;
}
