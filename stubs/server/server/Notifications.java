/*
 * Content server: notifications and messages.
 *   POST api/Service/GetUserNotifications {UserId}   NotificationList[]{ParentId, Viewed (by this
 *        user), Title, Text, ConsertLink, Type 0 concert|1 media|2 news}
 *   POST api/Service/GetMessageList {UserId}         List[]{Id, Viewed 1 not yet read|0 read, Title}
 *   POST api/Notification/GetNewsId {NotifId}        {NewsId} (a string) of a news notification
 *   POST api/Notification/GetDetail {NotifId}        the media of a media notification: {Id, Title,
 *        SubTitle (artist), SubType 2 song|3 video, HasDownload, ImageUrl, FileName}
 *   POST api/Notification/GetMessage {Id}            {Title, message}; the message counts as viewed
 *   POST api/Notification/Seen {Type, NotificationId, UserId}   marks it seen for the user
 */
package server;

import static server.ContentServer.obj;

import org.json.JSONArray;

class Notifications {

    static void register(ContentServer s) {
        Data d = s.data;
        s.on("api/Service/GetUserNotifications", body -> {
            JSONArray list = new JSONArray();
            for (Data.Notice n : d.notices) {
                String link = n.type == 0 ? s.baseUrl() + "ticket/" + n.target : "";
                list.put(obj("ParentId", n.id, "Viewed", n.seenBy.contains(body.optString("UserId")), "Title", n.title,
                        "Text", n.text, "ConsertLink", link, "Type", n.type));
            }
            return obj("NotificationList", list);
        });
        s.on("api/Service/GetMessageList", body -> {
            JSONArray list = new JSONArray();
            for (Data.Message m : d.messages) list.put(obj("Id", m.id, "Viewed", m.viewed ? 0 : 1, "Title", m.title));
            return obj("List", list);
        });
        s.on("api/Notification/GetNewsId", body -> obj("NewsId", String.valueOf(notice(d, body.optInt("NotifId"), 2).target)));
        s.on("api/Notification/GetDetail", body -> {
            Data.Media m = d.media(notice(d, body.optInt("NotifId"), 1).target);
            return obj("Id", m.id, "Title", m.title, "SubTitle", HomeMedia.subTitle(d, m), "SubType", m.kind == Data.VIDEO ? 3 : 2,
                    "HasDownload", m.download, "ImageUrl", HomeMedia.image(s, m), "FileName", m.fileName);
        });
        s.on("api/Notification/GetMessage", body -> {
            for (Data.Message m : d.messages) {
                if (m.id == body.optInt("Id")) {
                    m.viewed = true;
                    return obj("Title", m.title, "message", m.text);
                }
            }
            throw new ContentServer.NotFound("message " + body.opt("Id"));
        });
        s.on("api/Notification/Seen", body -> {
            notice(d, body.optInt("NotificationId"), -1).seenBy.add(body.optString("UserId"));
            return ContentServer.status(0);
        });
    }

    static Data.Notice notice(Data d, int id, int type) throws ContentServer.NotFound {
        for (Data.Notice n : d.notices) if (n.id == id && (type == -1 || n.type == type)) return n;
        throw new ContentServer.NotFound("notification " + id);
    }
}
