/*
 * Robolectric tests of the launch flow, run against the fake server and helpers inherited from
 * TestSupport. Intro reads the introGuideKey preference. Without it, Intro finishes at creation
 * and starts IntroGuideActivity, whose done button stores the flag and starts Intro again. With
 * it, Intro stays open and runs a chain of server requests: a version check, then the first pages,
 * then MainActivity. A forced newer version stops the chain with a popup, and a connectivity
 * broadcast with no active network must start NoConnectionInternet exactly once. splash() sets the
 * flag first, so each test that uses it starts directly at the chain.
 */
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.TestSupport;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.NoConnectionInternet;
import ir.evvovik.music.awatar.prefs.ObjectKeys;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class IntroTest extends TestSupport {
    /**
     * Returns the title of the guide slide that is currently resumed, or null while no slide is
     * resumed, so waitUntil keeps polling until a slide settles.
     */
    private static String slideTitle(IntroGuideActivity guide) {
        for (Fragment slide : guide.getSupportFragmentManager().getFragments()) {
            if (slide.isResumed()) return ((TextView) slide.getView().findViewById(R.id.txt_title)).getText().toString();
        }
        return null;
    }

    private Intro splash() {
        // setup() drives the activity through create, start and resume, so with the flag already
        // stored the request chain starts at once.
        AppConfig.savePreference(AppConfig.introGuideKey, "Y");
        return Robolectric.buildActivity(Intro.class).setup().get();
    }

    @Test
    public void firstLaunchShowsTheGuideAndDoneLeadsToTheSplash() {
        // Only create() is needed: with no stored flag, Intro finishes during creation and has
        // already started the guide.
        Intro first = Robolectric.buildActivity(Intro.class).create().get();
        assertTrue(first.isFinishing());
        Intent guideIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroGuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        IntroGuideActivity guide = Robolectric.buildActivity(IntroGuideActivity.class, guideIntent).setup().get();
        View root = guide.getWindow().getDecorView();
        // Each pass waits for the expected slide before pressing next, so a click never lands on a
        // slide that is still arriving. The three titles must keep the guide's slide order.
        for (String title : new String[]{"صدای من", "ویدیو", "موزیک"}) {
            waitUntil(() -> title.equals(slideTitle(guide)));
            withText(root, "بعدی").performClick();
        }
        // The fourth slide shows the done button instead of next; pressing it must store "Y" and
        // send the user back to Intro.
        waitUntil(() -> "خبر".equals(slideTitle(guide)));
        withText(root, "پایان").performClick();
        assertEquals("Y", AppConfig.getPreference(AppConfig.introGuideKey));
        assertEquals(Intro.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // The relaunch with the flag stored stays open, shows the version line, and must send the
        // device check exactly once.
        Intro second = Robolectric.buildActivity(Intro.class).setup().get();
        assertFalse(second.isFinishing());
        assertEquals("شماره ویرایش: 1.0", text(second, R.id.txt_version));
        waitUntil(() -> server.count("CheckDeviceUserAwatar") == 1);
    }

    @Test
    public void aForcedNewerVersionShowsTheDownloadPopupAndStopsTheChain() throws Exception {
        // Reports version 1.1 as forced, which must stop the chain at the version check.
        server.setAppVersion("1.1", true);
        Intro intro = splash();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // Idling one second gives the chain time to go on if it were not halted; zero GetFirstPage
        // calls shows the popup stopped it.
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
        // Each stored page must equal the server's raw answer for its request, and only the
        // version check's answer fills the badge count and province list checked below.
        assertEquals(MainActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());
        ObjectKeys keys = new ObjectKeys();
        assertEquals(get("GetFirstPage"), keys.getVideoObject());
        assertEquals(get("GetNewsAwatar"), keys.getNewsObject());
        assertEquals(get("GetFirstPageBoxMusic"), keys.getMusicObject());
        assertEquals(get("GetFirstPageCompetition"), keys.getGameObject());
        // The version check's answer feeds the notification badges and the profile's provinces.
        assertEquals(String.valueOf(server.data.messages.size()), AppConfig.getPreference("SimpleNotifCount"));
        assertEquals(server.data.provinces.size(),
                new JSONObject(AppConfig.getPreference("ProvinceList")).getJSONArray("ProvinceList").length());
    }

    @Test
    public void losingTheNetworkOpensNoConnectionInternetOnce() {
        Intro intro = splash();
        // Clearing the active network and then sending the app's connectivity action imitates a
        // dropped connection. The loop drains every started activity, so a duplicate start makes
        // the count 2 and fails the test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(AppConfig.connectivityAction));
        shadowOf(Looper.getMainLooper()).idle();
        int opened = 0;
        for (Intent started; (started = shadowOf(intro).getNextStartedActivity()) != null; ) {
            if (started.getComponent().getClassName().equals(NoConnectionInternet.class.getName())) opened++;
        }
        assertEquals(1, opened);
    }
}
