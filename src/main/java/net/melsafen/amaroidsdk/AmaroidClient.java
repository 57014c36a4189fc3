/*
 * Singleton analytics client that sends page views, events, push actions and exceptions to a
 * remote API under a server-issued session id. Each submit method checks manifest meta-data
 * through isConfigured on the caller's thread, then queues the network work on a single-thread
 * executor, so requests run one at a time in call order. On the worker, resolveSessionId returns
 * the cached id, a stored preference, or a new session from requestSessionId, which sends device
 * details with createSession. A reply with error code 100 or 101 rotates the session and retries
 * once.
 */
package net.melsafen.amaroidsdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.melsafen.amaroidsdk.crash.CrashHandlerFactory;
import net.melsafen.amaroidsdk.remote.AdvertisingIdProvider;
import net.melsafen.amaroidsdk.remote.ApiClient;
import net.melsafen.amaroidsdk.dto.SonSession;
import net.melsafen.amaroidsdk.dto.SonSuccess;

public class AmaroidClient {

    private static AmaroidClient instance;

    private String advertisingId;
    /**
     * Null means no session has been resolved yet. It is written on the executor thread and read
     * by getSessionId from any thread.
     */
    private Long sessionId;
    /**
     * The three tags are sent only when a new session is created, so setTags affects only sessions
     * requested after the call.
     */
    private String tagFirst;
    private String tagSecond;


    /**
     * Calls the hidden android.os.SystemProperties.get(name, default) by reflection. Any failure,
     * such as a missing class or method, is swallowed and defaultValue is returned.
     */
    private String getSystemProperty(String name,String defaultValue)  {
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method getter = clazz.getMethod("get", String.class, String.class);
            Object[] args = new Object[2];
            args[0] = name;
            args[1] = new String(defaultValue);
            return (String) getter.invoke(clazz, args);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    private String tagThird;
    private String amaroidId;
    /**
     * Mirrors the last value passed to setAutoTrackViewActivity. The default is off.
     */
    private boolean autoTrackViewActivity = false;
    /**
     * A single worker thread keeps the network calls, and the session state they read and write,
     * in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();


    /**
     * Creates the shared client on first call. TrackHelper reaches every method through this one
     * instance.
     */
    public static AmaroidClient getInstance() {
        if (instance == null) {
            instance = new AmaroidClient();
        }
        return instance;
    }

    /**
     * Writes at most four levels of the cause chain: the throwable and up to three causes. For
     * each level, printWriter gets a "Class: message" line and every frame. summaryPrintWriter
     * gets the class name and the frames but no message. For example, an exception wrapped five
     * deep yields only its first four levels.
     */
    private void writeStackTrace(PrintWriter printWriter, PrintWriter summaryPrintWriter, Throwable throwable) {
        Throwable current = throwable;
        int levelsLeft = 4;
        while (current != null && levelsLeft > 0) {
            StackTraceElement[] stackTraceElements = current.getStackTrace();
            // A null message is written as an empty string, so the header always has the "Class: "
            // form.
            printWriter.printf(Locale.US, "%s: %s\r\n", current.getClass().getName(), current.getMessage() != null ? current.getMessage() : "");
            summaryPrintWriter.printf(Locale.US, "%s", current.getClass().getName());
            for (StackTraceElement element : stackTraceElements) {
                printWriter.printf(Locale.US, "\tat %s.%s(%s:%d)\r\n", element.getClassName(), element.getMethodName(), element.getFileName(), element.getLineNumber());
                summaryPrintWriter.printf(Locale.US, "\tat %s.%s(%s:%d)\r\n", element.getClassName(), element.getMethodName(), element.getFileName(), element.getLineNumber());
            }
            current = current.getCause();
            levelsLeft--;
        }
    }


    /**
     * Meta-data "net.melsafen.amaroidsdk.VERSION" must be exactly 135. A missing or other value
     * logs and returns false. The ENABLE flag is checked before the id, so a disabled SDK never
     * reads the id. A missing id throws, which is caught here and gives false.
     */
    private boolean isConfigured(Context context) {
        try {
            Integer sdkVersion = getSdkVersion(context);
            // -1 is the getInt default for a missing key. Null comes from getSdkVersion's failure
            // path, so a missing entry, an unreadable one and a wrong number all end in the same
            // exception.
            if (sdkVersion == null || sdkVersion == -1 || !sdkVersion.equals(135))
                throw new IllegalArgumentException("Amaroid SDK version must be set in AndroidManifest.xml correctly!");
            return isEnabledByManifest(context) && !getAmaroidId(context).isEmpty();
        } catch (IllegalArgumentException e) {
            Log.e("Amaroid", "AmaroidSDK is disable!", e);
        }
        return false;
    }

    /**
     * Reads the manifest only while no id is cached. A missing id makes readAmaroidId throw
     * IllegalArgumentException, which inside a submit runnable is caught and logged.
     */
    private String getAmaroidId(Context context) {
        if (amaroidId == null || amaroidId.isEmpty()) {
            amaroidId = readAmaroidId(context);
        }
        return amaroidId;
    }

    /**
     * Moves the current id to PRE_SESSION_ID and clears both the cached and the stored current id.
     * The next resolveSessionId then requests a fresh session and sends the old id as the previous
     * one. sessionId must be non-null here, because putLong unboxes it.
     */
    private void rotateSessionId(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().putLong("MELSAFEN_ANALYTICS_PRE_SESSION_ID", sessionId).apply();
        sessionId = null;
        settings.edit().remove("MELSAFEN_ANALYTICS_SESSION_ID").apply();
    }

    /**
     * Collects the primary and secondary ABI, the abi3 and abi4 properties (an empty string when
     * absent) and, on API 21 and above, every supported ABI, then hashes the list with HashUtil.
     * Entries repeated across these sources are kept, so they count twice in the hash input.
     */
    private long getAbiHash() {
        List<String> abiHash = new ArrayList<>();
        abiHash.add(Build.CPU_ABI);
        abiHash.add(Build.CPU_ABI2);
        abiHash.add(getSystemProperty("ro.product.cpu.abi3",""));
        abiHash.add(getSystemProperty("ro.product.cpu.abi4",""));

        if (Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_ABIS != null) {
            abiHash.addAll(Arrays.asList(Build.SUPPORTED_ABIS));
        }
        return HashUtil.hashAbiList(abiHash);
    }

    /**
     * -1 is the "not stored" sentinel and is mapped to null. A first-ever session therefore
     * reports no previous id.
     */
    private Long getPreviousSessionId(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Long id = settings.getLong("MELSAFEN_ANALYTICS_PRE_SESSION_ID", -1);
        if (id == -1) return null;
        return id;
    }

    /**
     * Looks in three places: the in-memory cache, then the SESSION_ID preference (-1 meaning
     * missing), then a network request whose id is saved. If requestSessionId throws, nothing is
     * cached or stored, so the next submission tries the request again.
     */
    private Long resolveSessionId(Context context) {
        if (sessionId != null) return sessionId;

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        sessionId = settings.getLong("MELSAFEN_ANALYTICS_SESSION_ID", -1);
        if (sessionId == -1) sessionId = null;

        if (sessionId != null) return sessionId;
        sessionId = requestSessionId(context);

        settings.edit().putLong("MELSAFEN_ANALYTICS_SESSION_ID", sessionId).apply();
        return sessionId;
    }

    /**
     * Builds a pseudo id from "9" plus the last digit of the length of six Build strings. For
     * example, a 7-character BOARD contributes the digit 7. The serial comes from ro.serialno,
     * then ril.serialnumber, then "00000000". Their two String hash codes become the UUID's high
     * and low halves, so the same device values always give the same id.
     */
    private String generateDeviceId() {
        String pseudoId = "9" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 +
                Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        String serial = null;
        try {
            serial = getSystemProperty("ro.serialno",getSystemProperty("ril.serialnumber","00000000"));
        } catch (Exception e) {
        }
        if(serial == null)
            serial = "00000000";
        return new UUID(pseudoId.hashCode(), serial.hashCode()).toString();
    }

    /**
     * A null or zero error code counts as success. Any failure, including a non-zero code, a
     * network error or a missing package, is rethrown as IllegalArgumentException without the
     * original exception as its cause.
     */
    private Long requestSessionId(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            SonSession session = ApiClient.getInstance().createSession(context.getPackageName(), pInfo.versionName, pInfo.versionCode, this.tagFirst, this.tagSecond, this.tagThird,
                    Build.BRAND, Build.MODEL, Build.VERSION.SDK_INT, getScreenSize(context),
                    context.getResources().getDisplayMetrics().densityDpi, getFeatureHash(context), getAbiHash(), getAndroidId(context), fetchAdvertisingId(context), getAmaroidId(context), getPreviousSessionId(context));
            if (session.getErrorCode() != null && session.getErrorCode() != 0)
                throw new IllegalAccessException("unable to get session, errorCode: " + session.getErrorCode());

            return session.getId();
        } catch (Exception e) {
            throw new IllegalArgumentException("unable to get session");
        }
    }

    /**
     * Cached after the first successful lookup. On failure the error is logged and the current
     * value, possibly null, is returned, so the session request goes out without an advertising
     * id.
     */
    private String fetchAdvertisingId(Context context) {
        if ((advertisingId == null) || advertisingId.isEmpty())
            try {
                this.advertisingId = AdvertisingIdProvider.from(context).getId();
            } catch (Exception e) {
                Log.e("Amaroid", "unble to get Advertising ID", e);
            }
        return advertisingId;
    }

    /**
     * Falls back to generateDeviceId only when the platform returns null for ANDROID_ID.
     */
    private String getAndroidId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null)
            deviceId = generateDeviceId();
        return deviceId;
    }

    /**
     * Combines the pixel size with the layout size bucket, for example a 1080 by 1920 normal
     * screen gives "1080x1920 normal". Any other bucket, such as SCREENLAYOUT_SIZE_UNDEFINED (0),
     * gives "unknown 0" with no pixel dimensions.
     */
    private String getScreenSize(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        String sizeStr;
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                sizeStr = w + "x" + h + " small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                sizeStr = w + "x" + h + " normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                sizeStr = w + "x" + h + " large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                sizeStr = w + "x" + h + " x-large";
                break;
            default:
                sizeStr = "unknown " + screenSize;
        }
        return sizeStr;
    }

    /**
     * A null feature array hashes an empty list. Otherwise every feature name is included, in the
     * order the platform returns them.
     */
    private Long getFeatureHash(Context context) {
        FeatureInfo featureInfoArray[] = context.getPackageManager().getSystemAvailableFeatures();
        List<String> featureNames = new ArrayList<>();
        if (featureInfoArray != null)
            for (FeatureInfo featureInfo : featureInfoArray) {
                featureNames.add(featureInfo.name);
            }
        return HashUtil.hashFeatureList(featureNames);
    }

    /**
     * Returns -1 when the key is absent. Returns null when the package lookup fails or the app has
     * no meta-data block, because then metaData is null and getInt throws.
     */
    private Integer getSdkVersion(Context context) {
        Integer sdkVersion;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            sdkVersion = appInfo.metaData.getInt("net.melsafen.amaroidsdk.VERSION", -1);
        } catch (Exception e) {
            sdkVersion = null;
            Log.e("Amaroid", "unable to get sdkVersion from manifest");
        }
        return sdkVersion;
    }

    /**
     * The id is stored as integer meta-data and returned as its decimal string. A missing key
     * (-1), a missing meta-data block or a failed lookup all become IllegalArgumentException.
     */
    private String readAmaroidId(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            int amaroidId = appInfo.metaData.getInt("net.melsafen.amaroidsdk.amaroidId", -1);
            if(amaroidId == -1)
                throw new IllegalArgumentException();
            return String.valueOf(amaroidId);
        } catch (Exception e) {
            throw new IllegalArgumentException("unable to get amaroidId from manifest");
        }
    }

    /**
     * Only an explicit false in the meta-data disables the SDK. A missing key, a missing meta-data
     * block or a failed lookup all leave it enabled.
     */
    private boolean isEnabledByManifest(Context context) {
        boolean ret = true;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            ret = appInfo.metaData.getBoolean("net.melsafen.amaroidsdk.ENABLE", true);
        } catch (Exception e) {
        }
        if (!ret) Log.w("Amaroid", "AmaroidSDK is disable by 'net.melsafen.amaroidsdk.ENABLE' meta-data");
        return ret;
    }

    /**
     * Replaces the process-wide default handler with the one from CrashHandlerFactory, so any
     * handler installed earlier is no longer the default.
     */
    public void enableExceptionTracker(Application application) {
        Thread.setDefaultUncaughtExceptionHandler(CrashHandlerFactory.create(application));
    }

    /**
     * Registers or unregisters the same ViewTrackingCallbacks singleton, so turning the flag on
     * and off always acts on one callbacks object.
     */
    public void setAutoTrackViewActivity(Application application, boolean autoTrackViewActivity) {
        this.autoTrackViewActivity = autoTrackViewActivity;
        if (this.autoTrackViewActivity) {
            application.registerActivityLifecycleCallbacks(ViewTrackingCallbacks.getInstance());
        } else application.unregisterActivityLifecycleCallbacks(ViewTrackingCallbacks.getInstance());
    }

    /**
     * isConfigured reads the manifest on the caller's thread. The session lookup and the API call
     * run later on the executor, and their failures are only logged there.
     */
    public void submitPush(final Context context, final Long pushCampaignId, final String notificationGroup, final String notificationId, final String action) {
        if (!isConfigured(context)) return;

        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    SonSuccess session = ApiClient.getInstance().submitPush(resolveSessionId(context), pushCampaignId, notificationGroup, notificationId, action, getAmaroidId(context));
                    // Codes 100 and 101 mean the session is not accepted. The session is rotated
                    // and the call retried exactly once, and the retry's result is not checked.
                    if (session.getErrorCode() == 101 || session.getErrorCode() == 100) {
                        rotateSessionId(context);
                        session = ApiClient.getInstance().submitPush(resolveSessionId(context), pushCampaignId, notificationGroup, notificationId, action, getAmaroidId(context));
                    }
                } catch (Exception e) {
                    Log.e("Amaroid", "Unable to submitEvent", e);
                }
            }
        });
    }

    /**
     * Uses the same configuration check, executor queueing and single retry on codes 100 or 101 as
     * submitPush.
     */
    public void submitPageView(final Context context, final String pageName) {
        if (!isConfigured(context)) return;

        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    SonSuccess session = ApiClient.getInstance().submitPageView(resolveSessionId(context), pageName, getAmaroidId(context));
                    if (session.getErrorCode() == 101 || session.getErrorCode() == 100) {
                        rotateSessionId(context);
                        session = ApiClient.getInstance().submitPageView(resolveSessionId(context), pageName, getAmaroidId(context));
                    }
                } catch (Exception e) {
                    Log.e("Amaroid", "Unable to submitEventPageView", e);
                }
            }
        });
    }

    /**
     * Same flow as submitPageView. val may be null, since it is passed through as a boxed Long.
     */
    public void submitEvent(final Context context, final String type, final Long val, final String id, final String friendlyName) {
        if (!isConfigured(context)) return;

        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    SonSuccess session = ApiClient.getInstance().submitEvent(resolveSessionId(context), type, val, id, friendlyName, getAmaroidId(context));
                    if (session.getErrorCode() == 101 || session.getErrorCode() == 100) {
                        rotateSessionId(context);
                        session = ApiClient.getInstance().submitEvent(resolveSessionId(context), type, val, id, friendlyName, getAmaroidId(context));
                    }
                } catch (Exception e) {
                    Log.e("Amaroid", "Unable to submitEvent", e);
                }
            }
        });
    }

    /**
     * Formats the throwable on the worker thread, so the trace is captured when the task runs. The
     * stack frames themselves are fixed when the throwable was created.
     */
    public void submitException(final Context context, final Throwable exception) {
        if (!isConfigured(context)) return;

        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    StringWriter stackTraceStringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stackTraceStringWriter);
                    StringWriter summaryStringWriter = new StringWriter();
                    PrintWriter summaryPrintWriter = new PrintWriter(summaryStringWriter);

                    writeStackTrace(printWriter, summaryPrintWriter, exception);

                    // Hash of the full formatted trace text. Identical traces always give the same
                    // value, because String.hashCode depends only on the characters.
                    Integer stackTraceHashCode = stackTraceStringWriter.toString().hashCode();
                    SonSuccess session = ApiClient.getInstance().submitException(resolveSessionId(context), stackTraceStringWriter.toString(), stackTraceHashCode, getAmaroidId(context));
                    if (session.getErrorCode() == 101 || session.getErrorCode() == 100) {
                        rotateSessionId(context);
                        session = ApiClient.getInstance().submitException(resolveSessionId(context), stackTraceStringWriter.toString(), stackTraceHashCode, getAmaroidId(context));
                    }
                } catch (Exception e) {
                    Log.e("Amaroid", "Unable to submitEventException", e);
                }
            }
        });
    }

    /**
     * Tags take effect only for sessions created after this call. See the tag fields.
     */
    public void setTags(String first, String second, String third) {
        this.tagFirst = first;
        this.tagSecond = second;
        this.tagThird = third;
    }

    public boolean isAutoTrackViewActivityEnabled() {
        return this.autoTrackViewActivity;
    }

    /**
     * Null until a submission has resolved a session, and null again right after a rotation.
     */
    public Long getSessionId() {
        return sessionId;
    }
}
