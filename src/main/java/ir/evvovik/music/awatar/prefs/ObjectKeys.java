/*
 * Reads and writes string values under fixed preference keys through AppConfig. Video, music, news
 * and game each have a getter and a setter. The keys are the same literals in every instance, so
 * all instances read and write the same stored values.
 */
package ir.evvovik.music.awatar.prefs;

import ir.evvovik.music.awatar.Utility.AppConfig;

public class ObjectKeys {

    private String videoKey = "video_object";
    /**
     * The stored value is found only under this exact spelling, "muisc_object". Changing the
     * literal would leave values saved earlier under the old key.
     */
    private String musicKey = "muisc_object";
    private String newsKey = "news_object";
    private String gameKey = "game_object";
    private String myFragmentsKey = "my_fragments_objects";


    public String getVideoObject() {return AppConfig.getPreference(videoKey);}

    public void setVideoObject(String key){
        AppConfig.savePreference(videoKey, key);
    }

    public String getMusicObject() {
        return AppConfig.getPreference(musicKey);
    }

    public void setNewsObject(String key){
        AppConfig.savePreference(newsKey, key);
    }

    public String getNewsObject() {
        return AppConfig.getPreference(newsKey);
    }

    public void setMusicObject(String key){
        AppConfig.savePreference(musicKey, key);
    }


    public String getGameObject() {
        return AppConfig.getPreference(gameKey);
    }

    public void setGameObject(String key){
        AppConfig.savePreference(gameKey, key);
    }
}
