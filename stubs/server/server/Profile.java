/*
 * Content server: the profile, followed artists and the subscription and start-up checks.
 *   api/Profile/UserProfile {Id}       StarRange, Province (name or null), EditFlag, HasEmail,
 *                                      VerfiedEmail, Email, Awatariom, Url, UserName, Gender, Score
 *                                      (EditFlag true: no name edits left, the app hides the edit card)
 *   api/Profile/Edit {UserId, Gender, UserName, GenderFlag, UserNameFlag}   Status 0 ok, 3 name
 *                                      taken, 4 bad name, 5 unknown user, 6 gender changed before,
 *                                      7 no name edits left
 *   api/Profile/SetProvince {UserId, ProvinceId}           Status 0, or 1 unknown user/province
 *   api/Profile/PassScore {UserId, UserName, Score}        Status 0 Awatariom moved, 2 unknown sender,
 *                                      3 no such receiver, 4 not enough score, 5 to oneself
 *   api/Profile/ScoreToVoice {Awatariom, UserId, VoiceId}  Status 0 given to the reciter, 1 not enough
 *   api/Profile/ChangeAvatar {AwaId, UserId}               Result 0 + Message (image URL), or 2
 *   api/Profile/RegisterEmail {Email, UserId}              Status 0 code mailed (codeFor(email)),
 *                                      1 bad address, 2 unknown user
 *   api/Profile/VerifyEmail {UserId, Code}                 Status 0, 2 no address pending, 3 wrong code
 *   api/Profile/MyVoices {UserId}      VoiceList[]{ImgUrl, VoiceId, UserName} of the user's recitations
 *   api/Profile/AvatarList {UserId}    AwaList[]{AwaId, ImgUrl, AwaName}
 *   api/Profile/UploadImage?UserId=..  raw image body: Status 0 + Url of the new picture; 404 for
 *                                      an unknown user or an empty body
 *   api/Service/GetUserArtistsFollowing {UserId, Start, Take}   EndOfList, ArtistList[]{ArtistId
 *                                      (string), Titel, Image}
 *   api/Service/CheckMobileNumber {Mobile}   Operator (1 MCI, 2 MTN, 0 other), Status 0 no account,
 *                                      1 subscription ended; with a code sent (codeFor): 2 account
 *                                      never subscribed (activation next), 3 subscriber (login next)
 *   api/Service/RegisterMobile {Mobile}      Status 0 invalid; with a code sent (codeFor): 5 MCI
 *                                      activation, 2 MCI subscriber, 9 MTN subscriber; 10 MTN purchase
 *   api/Service/CheckSubscriptionCode {Mobile, Code}   a subscriber's code: Status 0 + UserId, Invite
 *                                      false; 1 wrong code
 *   api/Service/ActiveSubscription {Mobile, Code, PaymentState}   Status 0 + UserId, Invite (true for
 *                                      a new user), the number subscribed; 1 wrong code
 *   api/Service/RegisterInviter {UserId, UserName}   Status 0 (the inviter gets 5 Awatariom),
 *                                      1 no such user, 2 oneself, 3 unknown UserId
 *   api/Service/MtnPayment {PayLoad, Mobile, OrderId, ProductId, Time, Token}   Status 0 + UserId,
 *                                      Invite false, the number's user subscribed; 1 without a token
 *   api/Service/GetMtnPayload {UserId}       PayLoad, ProductId of the user's purchase ("" if none)
 *   api/Service/MtnDeactivePayment {UserId}  ends the subscription: Status 0
 *   api/Service/CheckDeviceUserAwatar {UserId, AppId}   AppVersion, Force, DownloadUrl, AppDownloadLink,
 *       SimpleNotifCount, ArtistNotifCount (unseen for the user), ProvinceList[]{Id, Name}
 */
package server;

import static server.ContentServer.obj;
import static server.ContentServer.status;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Profile {

    static void register(ContentServer s) {
        Data d = s.data;
        s.on("api/Profile/UserProfile", body -> {
            Data.User u = d.user(body.optString("Id"));
            if (u == null) throw new ContentServer.NotFound("user " + body.opt("Id"));
            return obj("UserName", u.name, "Gender", u.gender, "Score", u.score, "Awatariom", u.awatariom,
                    "StarRange", Math.min(5.0, u.score / 40.0), "Province", d.provinces.get(u.province),
                    "EditFlag", u.nameEdits >= d.maxNameEdits, "HasEmail", !u.email.isEmpty(), "VerfiedEmail", u.emailVerified,
                    "Email", u.email, "Url", s.image(u.picture));
        });
        s.on("api/Profile/Edit", body -> {
            Data.User u = d.user(body.optString("UserId"));
            if (u == null) return status(5);
            String name = body.optString("UserName").trim();
            boolean changeName = body.optBoolean("UserNameFlag"), changeGender = body.optBoolean("GenderFlag");
            if (changeName) {
                if (!Data.validName(name)) return status(4);
                Data.User other = d.userByName(name);
                if (other != null && other != u) return status(3);
                if (u.nameEdits >= d.maxNameEdits) return status(7);
            }
            if (changeGender && u.genderEdits > 0) return status(6);
            if (changeName) {
                u.name = name;
                u.nameEdits++;
            }
            if (changeGender) {
                u.gender = body.optInt("Gender");
                u.genderEdits++;
            }
            return status(0);
        });
        s.on("api/Profile/SetProvince", body -> {
            Data.User u = d.user(body.optString("UserId"));
            int province = body.optInt("ProvinceId");
            if (u == null || !d.provinces.containsKey(province)) return status(1);
            u.province = province;
            return status(0);
        });
        s.on("api/Profile/PassScore", body -> {
            Data.User from = d.user(body.optString("UserId")), to = d.userByName(body.optString("UserName"));
            int score = body.optInt("Score");
            if (from == null) return status(2);
            if (to == null) return status(3);
            if (to == from) return status(5);
            if (score <= 0 || score > from.awatariom) return status(4);
            from.awatariom -= score;
            to.awatariom += score;
            return status(0);
        });
        s.on("api/Profile/ScoreToVoice", body -> {
            Data.User u = d.user(body.optString("UserId"));
            Data.Media voice = HomeMedia.find(d, body.optInt("VoiceId"), Data.VOICE);
            int amount = body.optInt("Awatariom");
            if (u == null || amount <= 0 || amount > u.awatariom) return status(1);
            u.awatariom -= amount;
            voice.gifts += amount;
            Data.User owner = d.user(voice.artistId);
            if (owner != null) owner.score += amount;
            return status(0);
        });
        s.on("api/Profile/ChangeAvatar", body -> {
            Data.User u = d.user(body.optString("UserId"));
            int avatar = body.optInt("AwaId");
            if (u == null || !d.avatars.containsKey(avatar)) return obj("Result", 2);
            u.picture = "avatar" + avatar;
            return obj("Result", 0, "Message", s.image(u.picture));
        });
        s.on("api/Profile/RegisterEmail", body -> {
            Data.User u = d.user(body.optString("UserId"));
            String email = body.optString("Email").trim();
            if (u == null) return status(2);
            if (!Data.validEmail(email)) return status(1);
            u.pendingEmail = email;
            d.newCode(email);
            return status(0);
        });
        s.on("api/Profile/VerifyEmail", body -> {
            Data.User u = d.user(body.optString("UserId"));
            if (u == null || u.pendingEmail.isEmpty()) return status(2);
            if (!body.optString("Code").trim().equals(d.codes.get(u.pendingEmail))) return status(3);
            d.codes.remove(u.pendingEmail);
            u.email = u.pendingEmail;
            u.pendingEmail = "";
            u.emailVerified = true;
            return status(0);
        });
        s.on("api/Profile/MyVoices", body -> {
            JSONArray list = new JSONArray();
            for (Data.Media m : d.mediaOf(Data.VOICE)) {
                if (String.valueOf(m.artistId).equals(body.optString("UserId"))) {
                    list.put(obj("VoiceId", m.id, "UserName", m.owner, "ImgUrl", HomeMedia.image(s, m)));
                }
            }
            return obj("VoiceList", list);
        });
        s.on("api/Profile/AvatarList", body -> {
            JSONArray list = new JSONArray();
            d.avatars.forEach((id, name) -> list.put(obj("AwaId", id, "AwaName", name, "ImgUrl", s.image("avatar" + id))));
            return obj("AwaList", list);
        });
        s.on("api/Profile/UploadImage", body -> {
            Data.User u = d.user(body.optString("UserId"));
            if (u == null || body.optString("File").isEmpty()) throw new ContentServer.NotFound("user or image");
            u.picture = "photo" + u.id + "-" + ++u.photos;
            return obj("Status", 0, "Url", s.image(u.picture));
        });
        s.on("api/Service/GetUserArtistsFollowing", body -> {
            List<JSONObject> all = new ArrayList<>();
            for (Data.Artist a : d.artists) {
                if (a.followers.contains(body.optString("UserId"))) {
                    all.add(obj("ArtistId", String.valueOf(a.id), "Titel", a.name, "Image", s.image("artist" + a.id)));
                }
            }
            int start = Math.max(0, body.optInt("Start")), take = body.optInt("Take", 10);
            return obj("EndOfList", start + take >= all.size(),
                    "ArtistList", new JSONArray(all.subList(Math.min(start, all.size()), Math.min(start + take, all.size()))));
        });

        s.on("api/Service/CheckMobileNumber", body -> {
            String mobile = body.optString("Mobile");
            Data.User u = d.userByMobile(mobile);
            int status = u == null ? 0 : u.subscribed ? 3 : u.productId.isEmpty() ? 2 : 1;
            if (status >= 2) d.newCode(u.mobile);
            return obj("Operator", Data.operator(mobile), "Status", status);
        });
        s.on("api/Service/RegisterMobile", body -> {
            String mobile = Data.normalMobile(body.optString("Mobile"));
            int operator = Data.validMobile(mobile) ? Data.operator(mobile) : 0;
            Data.User u = d.userByMobile(mobile);
            boolean subscribed = u != null && u.subscribed;
            if (operator == 0) return status(0);
            if (operator == 2 && !subscribed) return status(10);
            d.newCode(mobile);
            return status(operator == 2 ? 9 : subscribed ? 2 : 5);
        });
        // The code step of a subscriber (CheckSubscriptionZero) and of a new subscription
        // (CheckSubscriptionFirst, with PaymentState): Status 0 + UserId + Invite, 1 wrong code.
        s.on("api/Service/CheckSubscriptionCode", body -> {
            Data.User u = d.userByMobile(body.optString("Mobile"));
            if (u == null || !u.subscribed || !checkCode(d, u.mobile, body.optString("Code"))) return status(1);
            return obj("Status", 0, "UserId", u.id, "Invite", false);
        });
        s.on("api/Service/ActiveSubscription", body -> {
            String mobile = Data.normalMobile(body.optString("Mobile"));
            if (!checkCode(d, mobile, body.optString("Code"))) return status(1);
            Data.User u = d.userByMobile(mobile);
            boolean invite = u == null;
            if (u == null) u = d.newUser(mobile, "", 1);
            u.subscribed = true;
            u.productId = "awatar_" + body.optString("PaymentState", "otp");
            return obj("Status", 0, "UserId", u.id, "Invite", invite);
        });
        s.on("api/Service/MtnPayment", body -> {
            String mobile = Data.normalMobile(body.optString("Mobile"));
            if (body.optString("Token").trim().isEmpty() || !Data.validMobile(mobile)) return status(1);
            Data.User u = d.userByMobile(mobile);
            boolean invite = u == null;
            if (u == null) u = d.newUser(mobile, "", 1);
            u.subscribed = true;
            u.payload = body.optString("PayLoad");
            u.productId = body.optString("ProductId");
            return obj("Status", 0, "UserId", u.id, "Invite", invite);
        });
        s.on("api/Service/RegisterInviter", body -> {
            Data.User u = d.user(body.optString("UserId")), inviter = d.userByName(body.optString("UserName"));
            if (u == null) return status(3);
            if (inviter == null) return status(1);
            if (inviter == u) return status(2);
            u.inviter = inviter.id;
            inviter.awatariom += 5;
            return status(0);
        });
        s.on("api/Service/GetMtnPayload", body -> {
            Data.User u = d.user(body.optString("UserId"));
            boolean paid = u != null && u.subscribed;
            return obj("PayLoad", paid ? u.payload : "", "ProductId", paid ? u.productId : "");
        });
        s.on("api/Service/MtnDeactivePayment", body -> {
            Data.User u = d.user(body.optString("UserId"));
            if (u == null) return status(1);
            u.subscribed = false;
            return status(0);
        });
        s.on("api/Service/CheckDeviceUserAwatar", body -> {
            String userId = body.optString("UserId");
            int unseenNotices = 0, unseenMessages = 0;
            for (Data.Notice n : d.notices) if (!n.seenBy.contains(userId)) unseenNotices++;
            for (Data.Message m : d.messages) if (!m.viewed) unseenMessages++;
            JSONArray provinces = new JSONArray();
            d.provinces.forEach((id, name) -> provinces.put(obj("Id", id, "Name", name)));
            return obj("AppVersion", d.appVersion, "Force", d.forceUpdate, "DownloadUrl", s.baseUrl() + "app",
                    "AppDownloadLink", s.baseUrl() + "app", "SimpleNotifCount", unseenMessages,
                    "ArtistNotifCount", unseenNotices, "ProvinceList", provinces);
        });
    }

    static boolean checkCode(Data d, String mobile, String given) {
        String code = d.codes.get(mobile);
        if (code == null || !code.equals(given.trim())) return false;
        d.codes.remove(mobile);
        return true;
    }
}
