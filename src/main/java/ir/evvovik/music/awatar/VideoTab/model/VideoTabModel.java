/*
 * Plain data holder for one video tab: a header artist, concert entries, notification entries, a
 * position, a banner URL and a title, all held in public mutable fields.
 */
package ir.evvovik.music.awatar.VideoTab.model;

import ir.evvovik.music.awatar.MainPage.ArtistInfo;
import ir.evvovik.music.awatar.MainPage.ConcertInfo;
import ir.evvovik.music.awatar.MainPage.NotificationEntry;

import java.util.ArrayList;

public class VideoTabModel {
    public ArtistInfo header;
    public ArrayList<ConcertInfo> videos;
    public ArrayList<NotificationEntry> categories;
    public int position;
    public String bannerUrl;
    public String title;

}
