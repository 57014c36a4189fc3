package ir.evvovik.music.awatar.Utility;

import android.os.Parcel;
import android.os.Parcelable;

public class Song implements Parcelable {
    String title,artist;
    String imageUrl;
    String lyrics;
    boolean liked =false;
    long duration,size;
    String album;
    int year;
    String genre;
    boolean explicit, purchased;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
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
     * A null artist throws inside contains, and the catch then returns null. Any artist containing
     * "1" comes back as an empty string.
     */
    public String getArtist() {
        try{
            if (artist.contains("1"))
                return "";
        }catch (Exception ignored){}
        return  artist;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLyrics() {
        return lyrics;
    }

    public long getDuration() {
        return duration;
    }

    public int getSize() {
        return year;
    }

    public String getYear() {
        return genre;
    }

    public boolean isExplicit() {
        return explicit;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Reads must follow writeToParcel field for field, in the same order and types. A new field
     * has to be added at the same position in both, or every later field is misread.
     */
    protected Song(Parcel in) {
        title = in.readString();
        artist = in.readString();
        imageUrl = in.readString();
        lyrics = in.readString();
        duration = in.readLong();
        size = in.readLong();
        album = in.readString();
        year = in.readInt();
        genre = in.readString();
        explicit = in.readByte() != 0;
        purchased = in.readByte() != 0;
        liked = in.readByte() != 0;
    }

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

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        // Adapters showing a Song get its title, which may be null.
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(imageUrl);
        dest.writeString(lyrics);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeString(album);
        dest.writeInt(year);
        dest.writeString(genre);
        dest.writeByte((byte) (explicit ? 1 : 0));
        dest.writeByte((byte) (purchased ? 1 : 0));
        dest.writeByte((byte) (liked ? 1 : 0));
    }
}
