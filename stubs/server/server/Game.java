/*
 * Content server: the recitation game (api/Service/...):
 *   GET  GetFirstPageCompetition       {ListFirstPageBoxs[]}: chosen and newest recitations (items
 *                                      carry ContestContent = their dl/ URL) and the categories 81-84
 *   POST CheckMobileFree {Mobile}      Status 2 invalid number; 1 new number (name next, Flag 1);
 *                                      3 known number without a name (Flag 0); 4 known user: code sent
 *   POST RegisterFree {Username, Gender, DeviceId, Flag, Mobile}   Status 0 empty name, 1 bad
 *                                      characters, 2 name taken, 3 invalid number, 4 code sent
 *   POST FreeVerification {Mobile, VerificationCode, DeviceId}     Status 1 + UserId, or 0 wrong code
 *   POST AcceptRule {UserId}           Result 0, or 2 for an unknown user
 *   POST InsertCompInfo {UserId, Name, Gender, Category, File (Base64), Label}   Status 0 + Id of the
 *                                      new recitation, 1 upload limit reached, 2 unknown user or bad file
 * The SMS code goes to codeFor(mobile) only.
 */
package server;

import static server.ContentServer.obj;
import static server.ContentServer.status;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Game {

    static void register(ContentServer s) {
        Data d = s.data;
        s.on("api/Service/GetFirstPageCompetition", body -> {
            List<Data.Media> voices = d.mediaOf(Data.VOICE);
            List<JSONObject> chosen = new ArrayList<>(), newest = new ArrayList<>(), cats = new ArrayList<>();
            voices.sort(Comparator.comparingInt(m -> -(m.gifts * 10 + m.count(1) * 5 + m.views)));
            for (Data.Media m : voices.subList(0, 6)) chosen.add(item(s, m));
            voices.sort(Comparator.comparingInt(m -> -m.id));
            for (Data.Media m : voices.subList(0, 6)) newest.add(item(s, m));
            for (Data.Category c : d.categories) {
                if (c.kind == Data.VOICE) cats.add(obj("Id", c.id, "ImageUrl", s.image("cat" + c.id), "Order", 0, "Title", c.title, "Type", Data.MUSIC));
            }
            List<JSONObject> none = new ArrayList<>();
            return obj("ListFirstPageBoxs", new JSONArray()
                    .put(HomeMedia.box("دکلمه‌های برگزیده", "null", HomeMedia.more(Data.MUSIC, "", 90, 1), chosen, none))
                    .put(HomeMedia.box("تازه‌ترین دکلمه‌ها", "null", HomeMedia.more(Data.MUSIC, "", 90, 0), newest, none))
                    .put(HomeMedia.box("دسته‌بندی", "null", HomeMedia.more(Data.MUSIC, "", 90, 0), none, cats)));
        });
        s.on("api/Service/CheckMobileFree", body -> {
            String mobile = body.optString("Mobile");
            if (!Data.validMobile(mobile)) return status(2);
            Data.User user = d.userByMobile(mobile);
            if (user == null) return status(1);
            if (user.name.isEmpty()) return status(3);
            d.newCode(Data.normalMobile(mobile));
            return status(4);
        });
        s.on("api/Service/RegisterFree", body -> {
            String name = body.optString("Username").trim(), mobile = body.optString("Mobile");
            if (name.isEmpty()) return status(0);
            if (!Data.validName(name)) return status(1);
            if (!Data.validMobile(mobile)) return status(3);
            Data.User user = d.userByMobile(mobile), other = d.userByName(name);
            if (other != null && other != user) return status(2);
            if (user == null) user = d.newUser(Data.normalMobile(mobile), name, body.optInt("Gender"));
            user.name = name;
            user.gender = body.optInt("Gender");
            user.deviceId = body.optString("DeviceId");
            d.newCode(user.mobile);
            return status(4);
        });
        s.on("api/Service/FreeVerification", body -> {
            String mobile = Data.normalMobile(body.optString("Mobile"));
            Data.User user = d.userByMobile(mobile);
            if (user == null || !Profile.checkCode(d, mobile, body.optString("VerificationCode"))) return status(0);
            user.deviceId = body.optString("DeviceId");
            return obj("Status", 1, "UserId", user.id);
        });
        s.on("api/Service/AcceptRule", body -> {
            Data.User user = d.user(body.optString("UserId"));
            if (user == null) return obj("Result", 2);
            user.acceptedRules = true;
            return obj("Result", 0);
        });
        s.on("api/Service/InsertCompInfo", body -> {
            Data.User user = d.user(body.optString("UserId"));
            byte[] file;
            try {
                file = Base64.getMimeDecoder().decode(body.optString("File"));
            } catch (IllegalArgumentException e) {
                file = new byte[0];
            }
            if (user == null || file.length == 0) return status(2);
            if (user.uploads >= d.maxUploads) return status(1);
            int category = 81;
            for (Data.Category c : d.categories) if (c.kind == Data.VOICE && c.title.equals(body.optString("Category").trim())) category = c.id;
            String title = (body.optString("Category") + " " + body.optString("Label").replace('#', ' ')).replaceAll("\\s+", " ").trim();
            Data.Media voice = d.newVoice(user, title, category);
            voice.bytes = file;
            user.uploads++;
            return obj("Status", 0, "Id", voice.id);
        });
    }

    static JSONObject item(ContentServer s, Data.Media m) {
        return obj("Id", m.id, "Title", m.title, "SubTitle", m.owner, "SubType", 2, "ContestContent", s.download(m.id, m.fileName),
                "ImageUrl", HomeMedia.image(s, m), "IsPrivate", false, "HasDownload", true);
    }
}
