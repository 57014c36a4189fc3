/*
 * Holds process-wide static state: URL roots rebuilt from one server root by setServerUrl,
 * endpoint and path names that callers append to those roots, preference keys and values, storage
 * folder paths, and flags and a player shared across screens. The static initializer fills the
 * URLs when the class first loads, so readers never see them unset. preferences gets no value here
 * and must be assigned before any preference helper runs. The login and premium checks read stored
 * preferences on every call, not the loggedInFlag and premiumFlag fields.
 */
package ir.evvovik.music.awatar.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.google.android.exoplayer.ExoPlayer;

/**
 * App-wide settings: the server addresses and method names, preference keys and values, folders,
 * and the flags shared between screens. The addresses are settings: they point at the content
 * server on this machine, and setServerUrl points them at another one.
 */
public class AppConfig {

    /**
     * getPreference and savePreference both dereference this and would throw NullPointerException
     * while it is null.
     */
    public static SharedPreferences preferences;
    public static ExoPlayer player;
    /**
     * These start as false or 0 and are never changed inside this class.
     */
    public static boolean loggedInFlag = false;
    public static boolean mediaReadyFlag = false;
    public static boolean premiumFlag = false;
    public static int currentState = 0;

    /**
     * All five come from one root in setServerUrl; assigning one directly leaves the others
     * pointing at the old root.
     */
    public static String serviceUrl;
    public static String baseUrl;
    public static String BASE_URL;
    public static String downloadBaseUrl;
    public static String imageUrl;

    static {
        // Runs once when the class loads, before any caller can read the URL fields.
        setServerUrl("http://127.0.0.1:8077/");
    }

    /**
     * serverUrl needs its trailing slash: for a root R ending in "/", serviceUrl becomes R +
     * "api/Service/" and imageUrl becomes R + "img?id=", ready for an id to be appended. baseUrl
     * and BASE_URL always hold the same string.
     */
    public static void setServerUrl(String serverUrl) {
        serviceUrl = serverUrl + "api/Service/";
        baseUrl = serverUrl + "api/";
        BASE_URL = serverUrl + "api/";
        downloadBaseUrl = serverUrl + "dl/";
        imageUrl = serverUrl + "img?id=";
    }

    // methods of serviceUrl
    public static final String firstPageMethod = "GetFirstPage";
    public static final String firstPageBoxMusicMethod = "GetFirstPageBoxMusic";
    public static final String newsAwatarMethod = "GetNewsAwatar";
    public static final String rNewsMethod = "GetNews";
    public static final String newsDetailMethod = "GetNewsDetail";
    public static final String checkDeviceUserAwatarMethod = "CheckDeviceUserAwatar";
    public static final String mtnPayloadMethod = "GetMtnPayload";
    public static final String mtnDeactivePaymentMethod = "MtnDeactivePayment";
    public static final String mtnPayloadKey = "MtnPayment";
    public static final String msgListMethod = "GetMessageList";
    public static final String userNotificationsMethod = "GetUserNotifications";
    public static final String userMusicShopedMethod = "UserMusicShoped";
    public static final String userArtistsFollowingMethod = "GetUserArtistsFollowing";
    public static final String firstVideoAwatarMethod = "GetFirstVideoAwatar";
    public static final String likeMediaMethod = "LikeMedia";
    public static final String viewMediaMethod = "ViewMedia";
    public static final String listAwatarMethod = "GetListAwatar";
    public static final String firstSearchAwatarMethod = "FirstSearchAwatar";
    public static final String artistMethod = "GetArtist";
    public static final String registerMobileMethod = "RegisterMobile";
    public static final String checkMobileNumberMethod = "CheckMobileNumber";
    public static final String checkMobileFreeMethod = "CheckMobileFree";
    public static final String registerFreeMethod = "RegisterFree";
    public static final String freeVerificationMethod = "FreeVerification";
    public static final String acceptRuleMethod = "AcceptRule";
    public static final String captchaMethod = "GetCaptcha";
    public static final String sendEmailMethod = "SendEmail";
    public static final String changeNotificationMethod = "ChangeNotification";
    /**
     * Used by MyFirebaseInstanceIDService.sendToken, which posts to serviceUrl followed by this
     * name.
     */
    public static final String saveTokenMethod = "SaveToken";
    public static final String checkSubscriptionCodeMethod = "CheckSubscriptionCode";
    public static final String activeSubscriptionMethod = "ActiveSubscription";
    public static final String registerInviterMethod = "RegisterInviter";

    // paths of baseUrl
    public static final String notifNewsIdPath = "Notification/GetNewsId";
    /**
     * Joined to baseUrl, so baseUrl + notifSeenPath ends in "api/Notification/Seen".
     */
    public static final String notifDetailPath = "Notification/GetDetail";
    public static final String notifMessagePath = "Notification/GetMessage";
    public static final String notifSeenPath = "Notification/Seen";

    // paths of BASE_URL
    public static final String SCORE_TO_VOICE_PATH = "Profile/ScoreToVoice";
    /**
     * BASE_URL equals baseUrl, so these Profile paths resolve under the same api/ root as the
     * Notification paths.
     */
    public static final String EDIT_PROFILE_PATH = "Profile/Edit";
    public static final String SET_PROVINCE_PATH = "Profile/SetProvince";
    public static final String PASS_SCORE_PATH = "Profile/PassScore";
    public static final String CHANGE_AVATAR_PATH = "Profile/ChangeAvatar";
    public static final String VERIFY_EMAIL_PATH = "Profile/VerifyEmail";
    public static final String REGISTER_EMAIL_PATH = "Profile/RegisterEmail";
    public static final String MY_VOICES_PATH = "Profile/MyVoices";
    public static final String AVATAR_LIST_PATH = "Profile/AvatarList";
    public static final String USER_PROFILE_PATH = "Profile/UserProfile";
    public static final String UPLOAD_IMAGE_PATH = "Profile/UploadImage";

    // preference keys
    public static final String introGuideKey = "IntroGuide";
    public static final String operatorMethod = "Operator";
    public static final String mobileNumberMethod = "MobileNumber";
    public static final String paymentStateMethod = "PaymentState";
    /**
     * The key that isPremiumUser reads.
     */
    public static final String premiumKey = "Premium";
    public static final String rulesVerifiedKey = "RulesVerified";
    public static final String gameGuideKey = "GameGuide";
    public static final String labelGuideKey = "LabelGuide";
    public static final String helpContactUsKey = "HelpContactUs";
    public static final String PROFILE_TUTORIAL_KEY = "ProfileTutorial";

    // preference values
    public static final String mtnOperatorName = "MTN";
    public static final String yValue = "Y";
    /**
     * yesFlag and yesValue hold the same text, so either one compares equal to a stored "yes".
     */
    public static final String yesFlag = "yes";
    public static final String yesValue = "yes";
    public static final String noValue = "";
    public static final String otpValue = "otp";
    public static final String smsValue = "sms";
    public static final String TUTORIAL_SEEN = "seen";
    public static final String buyFileMessage = "برای دانلود، ابتدا این فایل را خریداری کنید";

    // kept from readers: no value is shipped
    public static final String rsaPublicKey = "";
    public static final String apiKey = "";

    /**
     * The system's connectivity-change broadcast action, spelled out as a string for receivers to
     * match.
     */
    public static final String connectivityAction = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final int requestCode = 90;

    /**
     * Built once at class load from the external storage root. Each folder path ends in "/" so a
     * file name can be appended directly, giving root/awatar/music/name for musicFolderPath +
     * name.
     */
    public static final String appFolderName = "awatar";
    public static final String musicFolderName = "music";
    public static final String videoFolderName = "video";
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String musicFolderPath = externalStorageDir + "/" + appFolderName + "/" + musicFolderName + "/";
    public static final String videoFolderPath = externalStorageDir + "/" + appFolderName + "/" + videoFolderName + "/";

    // An empty value is always the "" literal: callers compare it with != "".
    public static String getPreference(String key) {
        // A missing key falls back to the "" default passed to getString, so callers never receive
        // null.
        String value = preferences.getString(key, "");
        return value.isEmpty() ? "" : value;
    }

    public static boolean savePreference(String key, String value) {
        // commit writes synchronously and returns whether the write reached storage; a caller on
        // the main thread waits until it finishes.
        return preferences.edit().putString(key, value).commit();
    }

    /**
     * getValue and setValue are plain aliases of getPreference and savePreference; setValue drops
     * the commit result.
     */
    public static String getValue(String key) {
        return getPreference(key);
    }

    public static void setValue(String key, String value) {
        savePreference(key, value);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which reads as not
        // connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isUserLoggedIn() {
        // Counts as logged in whenever the "UserId" preference is non-empty.
        return !getPreference("UserId").equals("");
    }

    public static boolean isLoggedIn() {
        return isUserLoggedIn();
    }

    public static boolean isPremiumUser() {
        // Only the exact string "true" counts; "True", "yes" or a missing key all read as false.
        return getPreference(premiumKey).equals("true");
    }

    public static boolean isSpecialUser() {
        // isSpecialUser, like isLoggedIn, is an alias that gives the same result as the check it
        // calls.
        return isPremiumUser();
    }

    public static String getAppVersionName(Context context) {
        try {
            // The NameNotFoundException branch returns "" so callers always get a String.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
