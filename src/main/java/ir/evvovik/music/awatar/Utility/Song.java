/*
 * Holds a song's metadata and flags as a Parcelable so it can pass between Android components. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, so any new
 * field must go into both at the same position. Several fields, such as subtitle, duration, size,
 * album, id, coverUrl, online and purchased, have no setter here. They are filled through package
 * access or by unparcelling.
 */
package ir.evvovik.music.awatar.Utility;

import android.os.Parcel;
import android.os.Parcelable;

public class Song implements Parcelable {
    String title,artist;
    String subtitle;
    String url;
    boolean localFile =false;
    long duration,size;
    String album;
    int id;
    String coverUrl;
    boolean online, purchased;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLocalFile(boolean localFile) {
        this.localFile = localFile;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public String getTitle() {
        return title;
    }



    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * Returns "" when the artist contains "1", for example "Artist1". For a null artist, contains
     * throws, the exception is caught, and null is returned.
     */
    public String getArtist() {
        try{
            if (artist.contains("1"))
                return "";
        }catch (Exception ignored){}
        return  artist;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isLocalFile() {
        return localFile;
    }

    /**
     * The order must mirror writeToParcel exactly; reading one field out of place shifts every
     * value after it.
     */
    protected Song(Parcel in) {
        title = in.readString();
        artist = in.readString();
        subtitle = in.readString();
        url = in.readString();
        duration = in.readLong();
        size = in.readLong();
        album = in.readString();
        id = in.readInt();
        coverUrl = in.readString();
        // Booleans are stored as bytes, and any nonzero byte reads back as true.
        online = in.readByte() != 0;
        purchased = in.readByte() != 0;
        localFile = in.readByte() != 0;
    }

    /**
     * Android finds this static CREATOR field by name to rebuild Song objects and arrays from a
     * Parcel.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    public Song() {
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // List and array adapters that call toString show the title; a null title produces null.
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(subtitle);
        dest.writeString(url);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeString(album);
        dest.writeInt(id);
        dest.writeString(coverUrl);
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeByte((byte) (purchased ? 1 : 0));
        dest.writeByte((byte) (localFile ? 1 : 0));
    }
}
