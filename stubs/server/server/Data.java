/*
 * The content server's data set (artists, songs, videos, recitations, categories, news,
 * notifications, messages, users, avatars, provinces) and the state requests change. Kept in Java
 * so it loads the same way from any build folder. Ids: artists 1-9, categories 11-13 (music),
 * 21-23 (video), 81-84 (recitations, the app's voice lists use ids 80-89), songs 1xx, videos 2xx,
 * recitations 5xx (new ones from 600), users 1-3 (new ones from 100).
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Data {

    /** Item kinds, as the app's list rows use "Type": 0 artist, 2 audio, 3 video. */
    public static final int ARTIST = 0, MUSIC = 2, VIDEO = 3;
    /** Kind of recitations (voices of the game); they play as audio rows. */
    public static final int VOICE = 9;

    public static class Artist {
        public int id;
        public String name;
        public final Set<String> followers = new LinkedHashSet<>();
    }

    public static class Media {
        public int id, kind, artistId, category, views;
        public String title, fileName, price = "0", owner = "";
        public boolean premium, download = true;
        /** UserId to +1 (like) or -1 (dislike). */
        public final Map<String, Integer> votes = new HashMap<>();
        /** Awatariom given to a recitation. */
        public int gifts;
        /** The uploaded file of a recitation (else dl/ makes a tiny file). */
        public byte[] bytes;

        public int count(int vote) {
            int n = 0;
            for (int v : votes.values()) if (v == vote) n++;
            return n;
        }
    }

    public static class Category {
        public int id, kind;
        public String title;
    }

    public static class News {
        public int id, videoId, songId;
        public String title, summary, content;
        public boolean special, gallery;
    }

    /** A notification: type 0 concert (link), 1 media (target media id), 2 news (target news id). */
    public static class Notice {
        public int id, type, target;
        public String title, text, link = "";
        public final Set<String> seenBy = new HashSet<>();
    }

    public static class Message {
        public int id;
        public String title, text;
        /** Set once the message is opened (GetMessage carries no user). */
        public boolean viewed;
    }

    public static class User {
        public String id, mobile = "", name = "", email = "", pendingEmail = "", deviceId = "";
        public String payload = "", productId = "", picture = "avatar1", inviter = "";
        public int gender = 1, score, awatariom, province, photos, nameEdits, genderEdits, uploads, contactMessages;
        public boolean emailVerified, subscribed, acceptedRules, notifications = true;
        public final Set<Integer> bought = new HashSet<>();
    }

    public final List<Artist> artists = new ArrayList<>();
    public final List<Media> media = new ArrayList<>();
    public final List<Category> categories = new ArrayList<>();
    public final List<News> news = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<Integer, String> avatars = new LinkedHashMap<>();
    public final Map<Integer, String> provinces = new LinkedHashMap<>();
    /** Codes sent by SMS (key: mobile) or mail (key: e-mail address); only tests read them. */
    public final Map<String, String> codes = new HashMap<>();
    public final List<String> captchas = new ArrayList<>();
    /** Push tokens by DeviceId. */
    public final Map<String, String> tokens = new HashMap<>();
    public String appVersion = "1.0";
    public boolean forceUpdate;
    public int maxUploads = 5, maxContactMessages = 3, maxNameEdits = 2;
    private int nextUser = 100, nextVoice = 600;
    private final Random random = new Random();

    Data() {
        for (String row : new String[]{"1|محسن چاوشی", "2|همایون شجریان", "3|علیرضا قربانی", "4|سالار عقیلی",
                "5|رضا یزدانی", "6|Parvaz Homay", "7|Mehdi Yarrahi"}) {
            String[] f = row.split("\\|");
            Artist a = new Artist();
            a.id = Integer.parseInt(f[0]);
            a.name = f[1];
            artists.add(a);
        }
        for (String row : new String[]{"11|2|پاپ", "12|2|سنتی", "13|2|راک", "21|3|موزیک ویدیو", "22|3|کنسرت",
                "23|3|پشت صحنه", "81|9|شعر نو", "82|9|شعر کلاسیک", "83|9|طنز", "84|9|حماسی"}) {
            String[] f = row.split("\\|");
            Category c = new Category();
            c.id = Integer.parseInt(f[0]);
            c.kind = Integer.parseInt(f[1]);
            c.title = f[2];
            categories.add(c);
        }
        // id|title|artist or reciter|category|premium|price|views
        String[] songs = {"101|باران|1|11|0|0|40", "102|شب|1|11|0|0|25", "103|دریا|2|12|1|5000|90",
                "104|پاییز|2|12|0|0|12", "105|مهتاب|3|12|0|3000|33", "106|رویا|3|11|0|0|8", "107|Night Rain|5|13|0|0|61",
                "108|آسمان|4|12|1|5000|17", "109|نسیم|4|12|0|0|5", "110|Sunrise|5|13|0|0|70", "111|غروب|6|11|0|0|3",
                "112|ستاره|6|11|0|2000|14", "113|کوچه|7|13|0|0|22", "114|پرواز|7|13|1|5000|47", "115|بهار|1|11|0|0|9",
                "116|Silence|3|12|0|0|30"};
        for (String row : songs) add(row, MUSIC, ".mp3");
        String[] videos = {"201|موزیک ویدیو باران|1|21|0|0|55", "202|کنسرت تهران|2|22|0|0|80", "203|پشت صحنه دریا|2|23|0|0|11",
                "204|Night Rain Live|5|22|1|0|64", "205|موزیک ویدیو مهتاب|3|21|0|0|29", "206|کنسرت شیراز|4|22|0|0|18",
                "207|Studio Session|5|23|0|0|7", "208|موزیک ویدیو ستاره|6|21|0|0|36", "209|کنسرت مشهد|7|22|1|0|44",
                "210|موزیک ویدیو کوچه|7|21|0|0|21", "211|پشت صحنه پاییز|2|23|0|0|4", "212|موزیک ویدیو بهار|1|21|0|0|15",
                "213|Sunrise Clip|5|21|0|0|26"};
        for (String row : videos) add(row, VIDEO, ".mp4");
        for (int i : new int[]{202, 206, 209}) media(i).download = false;
        User sara = newUser("09120000001", "sara", 0), ali = newUser("09120000002", "ali", 1), nima = newUser("09350000003", "nima", 1);
        sara.score = 120;
        sara.awatariom = 30;
        ali.score = 80;
        nima.score = 45;
        String[] voices = {"501|آرش کمانگیر|2|84", "502|ای ایران|3|84", "503|غزل حافظ|1|82", "504|رباعی خیام|2|82",
                "505|مثنوی مولانا|1|82", "506|شعر سهراب|3|81", "507|Shab-e Sheer|1|81", "508|صدای پای آب|2|81",
                "509|عبید زاکانی|3|83", "510|کلیله و دمنه|1|83", "511|رستم و سهراب|2|84", "512|شعر شاملو|3|81"};
        for (String row : voices) {
            String[] f = row.split("\\|");
            Media v = newVoice(users.get(f[2]), f[1], Integer.parseInt(f[3]));
            v.id = Integer.parseInt(f[0]);
            v.fileName = "voice" + v.id + ".mp3";
            v.views = 100 - v.id % 100 * 3;
        }
        nextVoice = 600;
        String[] newsRows = {"1|کنسرت بزرگ محسن چاوشی|اجرای زنده در تهران|201|0|1", "2|آلبوم تازه همایون شجریان|شنیدن آهنگ دریا|0|103|1",
                "3|گزارش تصویری جشنواره|عکس‌های جشنواره موسیقی|0|0|0", "4|Sunrise tops the charts|A new single by Reza Yazdani|213|110|0",
                "5|برندگان مسابقه دکلمه|نتایج دور اول|0|0|0", "6|تور کنسرت سالار عقیلی|شهرهای تور اعلام شد|206|0|0",
                "7|گفتگو با علیرضا قربانی|درباره آلبوم تازه|0|105|0", "8|پشت صحنه موزیک ویدیو|ساخت ویدیو بهار|211|0|0",
                "9|جشنواره فجر|برنامه اجراها|0|0|0", "10|Parvaz Homay in Shiraz|Concert dates|0|111|0",
                "11|معرفی شاعران جوان|دکلمه‌های برگزیده|0|0|0", "12|آواتار نسخه تازه|امکانات تازه برنامه|0|0|0"};
        for (String row : newsRows) {
            String[] f = row.split("\\|");
            News n = new News();
            n.id = Integer.parseInt(f[0]);
            n.title = f[1];
            n.summary = f[2];
            n.content = "<p>" + f[2] + "</p><p>" + f[1] + "</p>";
            n.videoId = Integer.parseInt(f[3]);
            n.songId = Integer.parseInt(f[4]);
            n.special = f[5].equals("1");
            n.gallery = n.id % 3 == 0;
            news.add(n);
        }
        // id|type|title|text|target
        String[] noticeRows = {"1|0|بلیط کنسرت تهران|بلیط‌ها در فروش است|1", "2|1|آهنگ تازه: دریا|شنیدن آهنگ دریا|103",
                "3|1|ویدیو تازه: کنسرت تهران|دیدن ویدیو|202", "4|2|خبر تازه|کنسرت بزرگ محسن چاوشی|1",
                "5|2|برندگان مسابقه|نتایج دور اول|5"};
        for (String row : noticeRows) {
            String[] f = row.split("\\|");
            Notice n = new Notice();
            n.id = Integer.parseInt(f[0]);
            n.type = Integer.parseInt(f[1]);
            n.title = f[2];
            n.text = f[3];
            n.target = Integer.parseInt(f[4]);
            notices.add(n);
        }
        String[] messageRows = {"1|خوش آمدید|به آواتار خوش آمدید", "2|مسابقه دکلمه|دور تازه مسابقه آغاز شد",
                "3|Update|A new version is out"};
        for (String row : messageRows) {
            String[] f = row.split("\\|");
            Message m = new Message();
            m.id = Integer.parseInt(f[0]);
            m.title = f[1];
            m.text = f[2];
            messages.add(m);
        }
        String[] avatarNames = {"شیر", "عقاب", "گربه", "روباه", "Owl", "Dolphin"};
        for (int i = 0; i < avatarNames.length; i++) avatars.put(i + 1, avatarNames[i]);
        String[] provinceNames = {"تهران", "اصفهان", "فارس", "خراسان رضوی", "آذربایجان شرقی", "گیلان"};
        for (int i = 0; i < provinceNames.length; i++) provinces.put(i + 1, provinceNames[i]);
    }

    private void add(String row, int kind, String extension) {
        String[] f = row.split("\\|");
        Media m = new Media();
        m.id = Integer.parseInt(f[0]);
        m.kind = kind;
        m.title = f[1];
        m.artistId = Integer.parseInt(f[2]);
        m.category = Integer.parseInt(f[3]);
        m.premium = f[4].equals("1");
        m.price = f[5];
        m.views = Integer.parseInt(f[6]);
        m.fileName = (kind == VIDEO ? "video" : "song") + m.id + extension;
        media.add(m);
    }

    public Media newVoice(User user, String title, int category) {
        Media v = new Media();
        v.id = nextVoice++;
        v.kind = VOICE;
        v.title = title;
        v.owner = user.name;
        v.artistId = Integer.parseInt(user.id);
        v.category = category;
        v.fileName = "voice" + v.id + ".mp3";
        media.add(v);
        return v;
    }

    public User newUser(String mobile, String name, int gender) {
        User u = new User();
        u.id = String.valueOf(users.size() < 3 ? users.size() + 1 : nextUser++);
        u.mobile = mobile;
        u.name = name;
        u.gender = gender;
        users.put(u.id, u);
        return u;
    }

    /** The user with this UserId (as a string or a number), or null. */
    public User user(Object id) {
        return id == null ? null : users.get(String.valueOf(id).trim());
    }

    public User userByMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(normalMobile(mobile))) return u;
        return null;
    }

    public User userByName(String name) {
        for (User u : users.values()) if (!u.name.isEmpty() && u.name.equalsIgnoreCase(name.trim())) return u;
        return null;
    }

    public Artist artist(int id) {
        for (Artist a : artists) if (a.id == id) return a;
        return null;
    }

    public Media media(int id) {
        for (Media m : media) if (m.id == id) return m;
        return null;
    }

    public Category category(int id) {
        for (Category c : categories) if (c.id == id) return c;
        return null;
    }

    public News news(int id) {
        for (News n : news) if (n.id == id) return n;
        return null;
    }

    public List<Media> mediaOf(int kind) {
        List<Media> list = new ArrayList<>();
        for (Media m : media) if (m.kind == kind) list.add(m);
        return list;
    }

    /** Picks and remembers a new 5-digit code for a mobile or an e-mail address. */
    public String newCode(String key) {
        String code = String.valueOf(10000 + random.nextInt(90000));
        codes.put(key, code);
        return code;
    }

    /** 09xxxxxxxxx from 9xxxxxxxxx, +989xxxxxxxxx or 989xxxxxxxxx; other text is kept as it is. */
    public static String normalMobile(String mobile) {
        String m = mobile == null ? "" : mobile.trim().replaceFirst("^\\+?98", "0");
        return m.matches("9\\d{9}") ? "0" + m : m;
    }

    public static boolean validMobile(String mobile) {
        return normalMobile(mobile).matches("09\\d{9}");
    }

    public static boolean validName(String name) {
        return name.matches("[\\p{L}\\p{N}_\\u200c ]{3,20}");
    }

    public static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** Operator by prefix: 1 Hamrah-e Aval (MCI, 091x/0990-0994), 2 Irancell (MTN, 090x/093x/0941), 0 other. */
    public static int operator(String mobile) {
        String m = normalMobile(mobile);
        if (m.matches("09(1\\d|9[0-4])\\d{7}")) return 1;
        if (m.matches("09(0\\d|3\\d|41)\\d{7}")) return 2;
        return 0;
    }
}
