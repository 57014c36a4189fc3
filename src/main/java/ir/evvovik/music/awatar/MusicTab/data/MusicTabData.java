/*
 * Plain holder with public fields for one box: a ConcertInfo list, a NotificationEntry list,
 * banner URL, title, an ArtistInfo and an int position.
 */
package ir.evvovik.music.awatar.MusicTab.data;

import ir.evvovik.music.awatar.MainPage.ArtistInfo;
import ir.evvovik.music.awatar.MainPage.ConcertInfo;
import ir.evvovik.music.awatar.MainPage.NotificationEntry;

import java.util.ArrayList;

public class MusicTabData {
    public ArrayList<ConcertInfo> songs;
    public ArrayList<NotificationEntry> albums;
    public String bannerUrl;
    public String title;
    public ArtistInfo moreLink;
    public int boxPosition;

}
