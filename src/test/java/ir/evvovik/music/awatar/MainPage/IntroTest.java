package ir.evvovik.music.awatar.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.NoConnectionInternet;
import ir.evvovik.music.awatar.prefs.ObjectKeys;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start(0);
        AppConfig.setServerUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper (50 ms of its clock a step) until the condition holds, 15 s at most. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The answer of a GET of one of the server's service methods. */
    static String get(ContentServer server, String method) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "api/Service/" + method).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String slideTitle(IntroGuideActivity guide) {
        for (Fragment slide : guide.getSupportFragmentManager().getFragments()) {
            if (slide.isResumed()) return ((TextView) slide.getView().findViewById(R.id.txt_title)).getText().toString();
        }
        return null;
    }

    private Intro splash() {
        AppConfig.savePreference(AppConfig.introGuideMethod, "Y");
        return Robolectric.buildActivity(Intro.class).setup().get();
    }

    @Test
    public void firstLaunchShowsTheGuideAndDoneLeadsToTheSplash() {
        Intro first = Robolectric.buildActivity(Intro.class).create().get();
        assertTrue(first.isFinishing());
        Intent guideIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroGuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        IntroGuideActivity guide = Robolectric.buildActivity(IntroGuideActivity.class, guideIntent).setup().get();
        View root = guide.getWindow().getDecorView();
        for (String title : new String[]{"صدای من", "ویدیو", "موزیک"}) {
            waitUntil(() -> title.equals(slideTitle(guide)));
            withText(root, "Next").performClick();
        }
        waitUntil(() -> "خبر".equals(slideTitle(guide)));
        withText(root, "Done").performClick();
        assertEquals("Y", AppConfig.getPreference(AppConfig.introGuideMethod));
        assertEquals(Intro.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        Intro second = Robolectric.buildActivity(Intro.class).setup().get();
        assertFalse(second.isFinishing());
        assertEquals("شماره ویرایش: 1.0", ((TextView) second.findViewById(R.id.txt_version)).getText().toString());
        waitUntil(() -> server.count("CheckDeviceUserAwatar") == 1);
    }

    @Test
    public void aForcedNewerVersionShowsTheDownloadPopupAndStopsTheChain() throws Exception {
        server.setAppVersion("1.1", true);
        Intro intro = splash();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, server.count("GetFirstPage"));

        popup.findViewById(R.id.txt_download_awatar_Site).performClick();
        Intent site = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(server.baseUrl() + "app", site.getDataString());
    }

    @Test
    public void theChainStoresTheFourFirstPagesThenOpensTheMainScreen() throws Exception {
        Intro intro = splash();
        waitUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        ObjectKeys keys = new ObjectKeys();
        assertEquals(get(server, "GetFirstPage"), keys.getVideoObject());
        assertEquals(get(server, "GetNewsAwatar"), keys.getNewsObject());
        assertEquals(get(server, "GetFirstPageBoxMusic"), keys.getMusicObject());
        assertEquals(get(server, "GetFirstPageCompetition"), keys.getGameObject());
    }

    @Test
    public void losingTheNetworkOpensNoConnectionInternetOnce() {
        Intro intro = splash();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(AppConfig.connectivityAction));
        shadowOf(Looper.getMainLooper()).idle();
        int opened = 0;
        for (Intent started; (started = shadowOf(intro).getNextStartedActivity()) != null; ) {
            if (started.getComponent().getClassName().equals(NoConnectionInternet.class.getName())) opened++;
        }
        assertEquals(1, opened);
    }
}
