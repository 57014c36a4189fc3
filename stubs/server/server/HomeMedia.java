/*
 * Content server: the first pages of the music and video tabs, the video details, likes, views,
 * the paged lists, search and the music purchase check (api/Service/...):
 *   GET  GetFirstPage, GetFirstPageBoxMusic          {ListFirstPageBoxs[]}
 *   POST GetFirstVideoAwatar {UserId, FileId}        video details, RelatedList, ListArtists
 *   POST LikeMedia {UserId, FileId, Liked: 1|-1}     {Liked, DisLiked} after the vote
 *   POST ViewMedia {FileId}                          {Status 0, Views}
 *   POST GetListAwatar {Tag, Type, Id, Order, Take, Start}   {IsEndOfList, ListWrapers[]}
 *       Type 0 artists, 2 songs, 3 videos (other: songs and videos); Id a category (0 all;
 *       80-90 recitations: 81-84 one category, 80 and 90 all); Tag words in the title or artist;
 *       Order 0 newest, 1 most viewed, 2 most liked
 *   POST FirstSearchAwatar {SerachWord, SearchId?}   {ListSearchBoxs[]} (SearchId 2: recitations)
 *   POST UserMusicShoped {UserId, MuiscId}           ShopedByUser: free song, bought or subscribed
 */
package server;

import static server.ContentServer.obj;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeMedia {

    static void register(ContentServer s) {
        Data d = s.data;
        s.on("api/Service/GetFirstPageBoxMusic", body -> firstPage(s, Data.MUSIC));
        s.on("api/Service/GetFirstPage", body -> firstPage(s, Data.VIDEO));
        s.on("api/Service/GetFirstVideoAwatar", body -> {
            Data.Media video = find(d, body.optInt("FileId"), Data.VIDEO);
            List<Data.Media> related = new ArrayList<>();
            for (Data.Media m : d.mediaOf(Data.VIDEO)) if (m != video && m.artistId == video.artistId) related.add(m);
            for (Data.Media m : d.mediaOf(Data.VIDEO)) if (m != video && m.category == video.category && !related.contains(m)) related.add(m);
            List<JSONObject> relatedList = new ArrayList<>();
            for (Data.Media m : related.subList(0, Math.min(6, related.size()))) {
                relatedList.add(obj("Id", m.id, "Title", m.title, "ImageUrl", s.image("video" + m.id), "IsPrivate", m.premium, "HasDownload", m.download));
            }
            Data.Artist artist = d.artist(video.artistId);
            return obj("Id", video.id, "Title", video.title, "ImageUrl", s.image("video" + video.id), "ArtisName", artist.name,
                    "ArtistId", artist.id, "FileName", video.fileName, "Liked", video.count(1), "DisLiked", video.count(-1),
                    "Views", video.views, "RelatedList", new JSONArray(relatedList),
                    "ListArtists", new JSONArray().put(obj("Name", artist.name, "ArtistId", artist.id)));
        });
        s.on("api/Service/LikeMedia", body -> {
            Data.Media m = find(d, body.optInt("FileId"), -1);
            m.votes.put(body.optString("UserId"), body.optInt("Liked") < 0 ? -1 : 1);
            return obj("Liked", m.count(1), "DisLiked", m.count(-1));
        });
        s.on("api/Service/ViewMedia", body -> {
            Data.Media m = find(d, body.optInt("FileId"), -1);
            m.views++;
            return obj("Status", 0, "Views", m.views);
        });
        s.on("api/Service/GetListAwatar", body -> {
            List<JSONObject> all = list(s, body.optInt("Type"), body.optInt("Id"), body.optString("Tag"), body.optInt("Order"));
            int start = Math.max(0, body.optInt("Start")), take = body.optInt("Take", 10);
            List<JSONObject> page = all.subList(Math.min(start, all.size()), Math.min(start + take, all.size()));
            return obj("IsEndOfList", start + take >= all.size(), "Total", all.size(), "ListWrapers", new JSONArray(page));
        });
        s.on("api/Service/FirstSearchAwatar", body -> {
            String word = body.optString("SerachWord").trim();
            JSONArray boxes = new JSONArray();
            if (!word.isEmpty()) {
                int[][] kinds = body.optInt("SearchId") == 2 ? new int[][]{{Data.MUSIC, 90}}
                        : new int[][]{{Data.ARTIST, 0}, {Data.MUSIC, 0}, {Data.VIDEO, 0}};
                String[] titles = body.optInt("SearchId") == 2 ? new String[]{"دکلمه‌ها"} : new String[]{"هنرمندان", "آهنگ‌ها", "ویدیوها"};
                for (int i = 0; i < kinds.length; i++) {
                    List<JSONObject> found = list(s, kinds[i][0], kinds[i][1], word, 0);
                    if (found.isEmpty()) continue;
                    boxes.put(obj("BoxTitle", titles[i], "MoreButton", more(kinds[i][0], word, kinds[i][1], 0),
                            "ListBoxWrapers", new JSONArray(found.subList(0, Math.min(5, found.size())))));
                }
            }
            return obj("ListSearchBoxs", boxes);
        });
        s.on("api/Service/UserMusicShoped", body -> {
            Data.Media song = find(d, body.optInt("MuiscId"), Data.MUSIC);
            Data.User user = d.user(body.optString("UserId"));
            boolean owned = song.price.equals("0") || user != null && (user.subscribed || user.bought.contains(song.id));
            return obj("Id", song.id, "Title", song.title, "FileName", song.fileName, "ArtisId", song.artistId,
                    "Price", song.price, "ShopedByUser", owned);
        });
    }

    /** The media item with this id (of this kind, unless kind is -1), or a 404. */
    static Data.Media find(Data d, int id, int kind) throws ContentServer.NotFound {
        Data.Media m = d.media(id);
        if (m == null || kind != -1 && m.kind != kind) throw new ContentServer.NotFound("media " + id);
        return m;
    }

    static JSONObject more(int type, String tag, int id, int order) {
        return obj("Type", type, "Tag", tag, "Id", id, "Order", order);
    }

    static JSONObject box(String title, String banner, JSONObject more, List<JSONObject> items, List<JSONObject> cats) {
        return obj("Title", title, "ImgBanner", banner, "MoreButton", more, "ListBoxWrapers", new JSONArray(items), "ListCat", new JSONArray(cats));
    }

    /** A first-page box item; Type picks the row layout (0 artist, 1 media, 2 by SubType). */
    static JSONObject boxItem(ContentServer s, Object item, int type) {
        if (item instanceof Data.Artist a) {
            return obj("Id", a.id, "Type", type, "Title", a.name, "SubTitle", "", "SubType", Data.ARTIST,
                    "IsPrivate", false, "HasDownload", false, "ImageUrl", s.image("artist" + a.id));
        }
        Data.Media m = (Data.Media) item;
        return obj("Id", m.id, "Type", type, "Title", m.title, "SubTitle", subTitle(s.data, m), "SubType", m.kind == Data.VIDEO ? 3 : 2,
                "IsPrivate", m.premium, "HasDownload", m.download, "ImageUrl", image(s, m));
    }

    static String image(ContentServer s, Data.Media m) {
        return s.image((m.kind == Data.VIDEO ? "video" : m.kind == Data.VOICE ? "voice" : "song") + m.id);
    }

    static String subTitle(Data d, Data.Media m) {
        return m.kind == Data.VOICE ? m.owner : d.artist(m.artistId).name;
    }

    /** A list row (ListWrapers, search boxes): Type 0 artist, 2 audio, 3 video. */
    static JSONObject row(ContentServer s, Object item) {
        if (item instanceof Data.Artist a) {
            return obj("Id", a.id, "Type", Data.ARTIST, "Title", a.name, "SubTitle", "", "ArtistId", a.id, "FileName", "",
                    "IsPrivate", false, "HasDownload", false, "ImageUrl", s.image("artist" + a.id));
        }
        Data.Media m = (Data.Media) item;
        return obj("Id", m.id, "Type", m.kind == Data.VIDEO ? Data.VIDEO : Data.MUSIC, "Title", m.title, "SubTitle", subTitle(s.data, m),
                "ArtistId", m.artistId, "FileName", m.fileName, "IsPrivate", m.premium, "HasDownload", m.download, "ImageUrl", image(s, m));
    }

    static List<JSONObject> list(ContentServer s, int type, int id, String tag, int order) {
        Data d = s.data;
        String word = tag == null ? "" : tag.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> rows = new ArrayList<>();
        if (type == Data.ARTIST && (id < 80 || id > 90)) {
            for (Data.Artist a : d.artists) if (a.name.toLowerCase(Locale.ROOT).contains(word)) rows.add(row(s, a));
            return rows;
        }
        List<Data.Media> items = new ArrayList<>();
        for (Data.Media m : d.media) {
            boolean kind = id >= 80 && id <= 90 ? m.kind == Data.VOICE && (id == 80 || id == 90 || m.category == id)
                    : (type == Data.MUSIC || type == Data.VIDEO ? m.kind == type : m.kind != Data.VOICE)
                    && (d.category(id) == null || m.category == id);
            String text = (m.title + " " + subTitle(d, m)).toLowerCase(Locale.ROOT);
            if (kind && text.contains(word)) items.add(m);
        }
        Comparator<Data.Media> newest = Comparator.comparingInt(m -> -m.id);
        items.sort(order == 1 ? Comparator.<Data.Media>comparingInt(m -> -m.views).thenComparing(newest)
                : order == 2 ? Comparator.<Data.Media>comparingInt(m -> -m.count(1)).thenComparing(newest) : newest);
        for (Data.Media m : items) rows.add(row(s, m));
        return rows;
    }

    static JSONObject firstPage(ContentServer s, int kind) {
        Data d = s.data;
        List<Data.Media> items = d.mediaOf(kind);
        List<JSONObject> newest = new ArrayList<>(), viewed = new ArrayList<>(), artists = new ArrayList<>(), mixed = new ArrayList<>(), cats = new ArrayList<>();
        items.sort(Comparator.comparingInt(m -> -m.id));
        for (Data.Media m : items.subList(0, 6)) newest.add(boxItem(s, m, 1));
        items.sort(Comparator.comparingInt(m -> -m.views));
        for (Data.Media m : items.subList(0, 6)) viewed.add(boxItem(s, m, 1));
        for (Data.Artist a : d.artists) artists.add(boxItem(s, a, 0));
        for (Data.Media m : items) if (m.premium) mixed.add(boxItem(s, m, 2));
        for (Data.Artist a : d.artists.subList(0, 2)) mixed.add(boxItem(s, a, 2));
        for (Data.Category c : d.categories) {
            if (c.kind == kind) cats.add(obj("Id", c.id, "ImageUrl", s.image("cat" + c.id), "Order", 0, "Title", c.title, "Type", kind));
        }
        List<JSONObject> none = new ArrayList<>();
        return obj("ListFirstPageBoxs", new JSONArray()
                .put(box("تازه‌ها", "null", more(kind, "", 0, 0), newest, none))
                .put(box("", s.image("banner" + kind), more(kind, "", 0, 0), none, none))
                .put(box("پربازدیدترین", "null", more(kind, "", 0, 1), viewed, none))
                .put(box("هنرمندان", "null", more(Data.ARTIST, "", 0, 0), artists, none))
                .put(box("پیشنهاد ویژه", "null", more(kind, "", 0, 2), mixed, none))
                .put(box("دسته‌بندی", "null", more(kind, "", 0, 0), none, cats)));
    }
}
