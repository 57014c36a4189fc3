/*
 * Application subclass that sets up process-wide services in onCreate and hands them out through
 * the static getInstance. onCreate initialises the SDK from the secrets array, stores the
 * instance, gives AppConfig its preference store, creates the AnalyticsTrackers singleton, makes
 * the storage folders, gets Firebase Analytics and configures the Amaroid tracker. The Google
 * Analytics helpers and the Firebase logging methods rely on that setup having run. The Volley
 * queue, the Fetch downloader and the typeface are built on first request and then cached in
 * fields, and colours and icons follow AppUtils.isLightTheme.
 */
package ir.evvovik.music.awatar.app;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppUtils;

import java.io.File;

import net.melsafen.amaroidsdk.TrackHelper;
import net.melsafen.jhub.CharkhoneSdkApp;

public class MyApplication extends MultiDexApplication{

    public static final String TAG = MyApplication.class
            .getSimpleName();

    private RequestQueue requestQueue;
    private static MyApplication instance;
    private Typeface typeface;
    private Fetch fetcher;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Returns null until onCreate has assigned instance.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    /**
     * The app folder is made with mkdirs because its parents may be missing. The music and video
     * subfolders use mkdir, which works only because the app folder was created just before. The
     * results of mkdir and mkdirs are ignored.
     */
    private void createAppDirectories() {

        File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.appFolderName);

        File musicFolder = new File(Environment.getExternalStorageDirectory() + "/" + AppConfig.appFolderName, AppConfig.musicFolderName);
        File videoFolder = new File(Environment.getExternalStorageDirectory() + "/" + AppConfig.appFolderName, AppConfig.videoFolderName);

        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (!musicFolder.exists()) {
            musicFolder.mkdir();
        }
        if (!videoFolder.exists()) {
            videoFolder.mkdir();
        }
    }



    /**
     * Cached after the first successful load, so a later change to the Font preference has no
     * effect in this process. An empty value or "Iran" selects filmafont.ttf and "Shabnam" selects
     * shabnam_light.ttf. Any other value leaves typeface null, so the selection is tried again on
     * the next call.
     */
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            if (AppConfig.getPreference("Font").equals("") || AppConfig.getPreference("Font").equals("Iran"))
                typeface = Typeface.createFromAsset(context.getApplicationContext()
                        .getAssets(), "filmafont.ttf");
            else if (AppConfig.getPreference("Font").equals("Shabnam"))
                typeface = Typeface.createFromAsset(context.getApplicationContext()
                        .getAssets(), "shabnam_light.ttf");
        }
        return typeface;
    }

    /**
     * A null exception sends nothing. Otherwise a non-fatal exception hit is sent, described by
     * StandardExceptionParser from the current thread name and the exception.
     */
    public void logException(Exception e) {
        // logException
        if (e != null) {
            Tracker t = getTracker();

            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }

    /**
     * The screen name set here stays on the shared APP tracker and is attached to later hits as
     * well. dispatchLocalHits pushes the queued hits right away instead of waiting for the next
     * scheduled dispatch.
     */
    public void trackScreen(String screenName) {

        Tracker t = getTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());

        GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();
    }

    public void trackEvent(String category, String action, String label) {

        Tracker t = getTracker();

        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public String[] getSecrets() {
        return getResources().getStringArray(R.array.secrets);
    }

    /**
     * MultiDex must be installed here, before any class in a secondary dex file is loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Built once, with at most three downloads running at the same time. The check-then-create is
     * not synchronized.
     */
    public Fetch getFetch() {
        if (fetcher == null) {
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .setDownloadConcurrentLimit(3)
                    .build();
            fetcher = Fetch.Impl.getInstance(fetchConfiguration);
        }
        return fetcher;
    }

    /**
     * Uses firebaseAnalytics, which is assigned only in onCreate. This method and the other two
     * logSelectContent variants send the same SELECT_CONTENT event and differ only in their fixed
     * ITEM_ID string.
     */
    public void logSelectContentFirst(String screen) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "رویداد");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, screen);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * A light theme gives White, any other theme the Actionbar colour.
     */
    public int getActionBarColor() {
        return androidx.core.content.res.ResourcesCompat.getColor(getResources(), AppUtils.isLightTheme() ? R.color.White : R.color.Actionbar, null);

    }

    public void logSelectContentSecond(String screen) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "مشاهده");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, screen);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    public int getTextColor() {
        return androidx.core.content.res.ResourcesCompat.getColor(getResources(), AppUtils.isLightTheme() ? R.color.black : R.color.White, null);

    }

    public void logSelectContentThird(String screen) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "خطا");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, screen);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * Returns three drawables in a fixed order: share, download, artist. Callers index into the
     * array by that order.
     */
    public int[] getThemeIcons() {
        return AppUtils.isLightTheme() ? new int[]{R.drawable.ic_share_blackkk_24dp, R.drawable.ic_cloud_download_blackkk_24dp, R.drawable.artist_black} : new int[]{R.drawable.ic_share_white, R.drawable.download_white, R.drawable.artist_white};

    }


    /**
     * Created on first use from the application context, then reused for every later request.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * Throws IllegalStateException if AnalyticsTrackers has not been initialised, which onCreate
     * does.
     */
    synchronized public Tracker getTracker() {
        return AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK is initialised before instance is set, so it runs while getInstance still
        // returns null.
        CharkhoneSdkApp.initSdk(this, getSecrets());

        instance = this;
        // Must come before anything that calls AppConfig.getPreference or savePreference, such as
        // getTypeface or ObjectKeys.
        AppConfig.preferences = getSharedPreferences("MoviePref", Context.MODE_PRIVATE);

        // initialize throws if called twice; onCreate runs once per process, so this is the only
        // call.
        AnalyticsTrackers.initialize(getApplicationContext());
        // Builds the APP tracker now, so the first screen or event hit finds it already cached.
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
        createAppDirectories();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Passing false unregisters the activity callbacks, so pages are counted only through
        // explicit trackViewSubject calls. The next line replaces the process default
        // uncaught-exception handler.
        TrackHelper.setAutoTrackViewActivity(this, false);
        TrackHelper.enableExceptionTracker(this);
    }


}
