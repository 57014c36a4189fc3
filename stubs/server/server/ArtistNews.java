/*
 * Content server: the artist page, following artists and the news (api/Service/...):
 *   POST GetArtist {Id, UserId?}        {Id, Name, ImageUrl, Plays, Likes, Followers, Followed,
 *                                       Listmusic[]{Title, ListBoxWrapers[]{Title, Type 1 video|2 song,
 *                                       Id, SubTitle = FileName, FileName, ImageUrl, IsPrivate, HasDownload}}}
 *   POST FollowArtist {UserId, ArtistId, Follow?}   sets (or toggles) the follow: {Status 0, Followed,
 *                                       Followers}; Status 1 for an unknown user
 *   GET  GetNews, GetNewsAwatar         {NewsID[]{ImageUrl, StNews, TNews, Id, Type}}, newest first
 *   POST GetNewsDetail {Id}             {ImageUrl, StNews, TNews, Id, MNews, NewsMultiMediaList[]{Id,
 *                                       Title "0" video|"1" music|"2" gallery, MultiMediaAddress,
 *                                       MultiMediaImage, MultiMediaName}}; a song's address is its id
 */
package server;

import static server.ContentServer.obj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ArtistNews {

    static void register(ContentServer s) {
        Data d = s.data;
        s.on("api/Service/GetArtist", body -> {
            Data.Artist artist = artist(d, body.optInt("Id"));
            int plays = 0, likes = 0;
            JSONArray sections = new JSONArray();
            for (int kind : new int[]{Data.VIDEO, Data.MUSIC}) {
                List<JSONObject> rows = new ArrayList<>();
                for (Data.Media m : d.mediaOf(kind)) {
                    if (m.artistId != artist.id) continue;
                    plays += m.views;
                    likes += m.count(1);
                    rows.add(obj("Id", m.id, "Type", kind == Data.VIDEO ? 1 : 2, "Title", m.title, "SubTitle", m.fileName,
                            "FileName", m.fileName, "ImageUrl", HomeMedia.image(s, m), "IsPrivate", m.premium, "HasDownload", m.download));
                }
                if (!rows.isEmpty()) sections.put(obj("Title", kind == Data.VIDEO ? "ویدیوها" : "آهنگ‌ها", "ListBoxWrapers", new JSONArray(rows)));
            }
            return obj("Id", artist.id, "Name", artist.name, "ImageUrl", s.image("artist" + artist.id), "Plays", plays, "Likes", likes,
                    "Followers", artist.followers.size(), "Followed", artist.followers.contains(body.optString("UserId")), "Listmusic", sections);
        });
        s.on("api/Service/FollowArtist", body -> {
            Data.Artist artist = artist(d, body.optInt("ArtistId"));
            Data.User user = d.user(body.optString("UserId"));
            if (user == null) return ContentServer.status(1);
            boolean follow = body.has("Follow") ? body.optBoolean("Follow") : !artist.followers.contains(user.id);
            if (follow) artist.followers.add(user.id);
            else artist.followers.remove(user.id);
            return obj("Status", 0, "Followed", follow, "Followers", artist.followers.size());
        });
        ContentServer.Endpoint newsList = body -> {
            JSONArray list = new JSONArray();
            for (int i = d.news.size() - 1; i >= 0; i--) {
                Data.News n = d.news.get(i);
                list.put(obj("Id", n.id, "StNews", n.title, "TNews", n.summary, "ImageUrl", s.image("news" + n.id), "Type", n.special));
            }
            return obj("NewsID", list);
        };
        s.on("api/Service/GetNews", newsList);
        s.on("api/Service/GetNewsAwatar", newsList);
        s.on("api/Service/GetNewsDetail", body -> {
            Data.News n = d.news(body.optInt("Id"));
            if (n == null) throw new ContentServer.NotFound("news " + body.opt("Id"));
            JSONArray media = new JSONArray();
            Data.Media video = d.media(n.videoId), song = d.media(n.songId);
            if (video != null) media.put(obj("Id", video.id, "Title", "0", "MultiMediaAddress", video.fileName,
                    "MultiMediaImage", HomeMedia.image(s, video), "MultiMediaName", video.title));
            if (song != null) media.put(obj("Id", song.id, "Title", "1", "MultiMediaAddress", String.valueOf(song.id),
                    "MultiMediaImage", HomeMedia.image(s, song), "MultiMediaName", song.title));
            if (n.gallery) media.put(obj("Id", n.id, "Title", "2", "MultiMediaAddress", s.image("gallery" + n.id),
                    "MultiMediaImage", s.image("gallery" + n.id), "MultiMediaName", n.title));
            return obj("Id", n.id, "StNews", n.title, "TNews", n.summary, "MNews", n.content, "ImageUrl", s.image("news" + n.id),
                    "NewsMultiMediaList", media);
        });
    }

    static Data.Artist artist(Data d, int id) throws ContentServer.NotFound {
        Data.Artist a = d.artist(id);
        if (a == null) throw new ContentServer.NotFound("artist " + id);
        return a;
    }
}
