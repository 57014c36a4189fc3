/*
 * Tests drive TrackHelper and then read what the server from TestSupport recorded. They count a
 * record only when its sessionId lies between 1 and the number of createSession calls the server
 * has seen. Crashes are raised on a fresh thread after a recording handler has been made the
 * default, so a test can check that the tracker hands each error on to the handler it found. The
 * default handler saved before each test is put back after it, so no test leaks its recorder or
 * the tracker's handler into the next.
 */
package net.melsafen.amaroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ir.evvovik.music.awatar.TestSupport;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The analytics SDK against the content server, configured by the app's manifest. */
public class AmaroidSdkTest extends TestSupport {
    private Thread.UncaughtExceptionHandler original;

    @Before
    public void keepTheHandler() {
        original = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreTheHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    /** Crashes a new thread; returns what the handler in place before the tracker received. */
    private Throwable crash(RuntimeException e) throws InterruptedException {
        // This is a one-slot array because the lambda may capture only effectively final locals;
        // the handler fills it from the crashing thread.
        Throwable[] passedOn = new Throwable[1];
        // The recorder must be the default before enableExceptionTracker runs, so it is the
        // handler that is in place when the tracker is enabled; the returned value shows whether
        // the error reached it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn[0] = error);
        TrackHelper.enableExceptionTracker(app);
        Thread thread = new Thread(() -> {
            throw e;
        });
        thread.start();
        // The join waits at most five seconds. Once the thread has finished, its write to the slot
        // is visible here; if it is still running, the slot may still be null and the caller's
        // assertSame fails.
        thread.join(5000);
        return passedOn[0];
    }

    /** The newest record of this call sent in a session the server opened, or null. */
    private JSONObject inSession(String call) {
        List<JSONObject> records = server.records(call);
        // The search runs from the newest record back. optLong gives 0 when sessionId is absent,
        // and the range check rejects it. For example, with 2 createSession calls, sessionIds 1
        // and 2 count, while 3 or a missing id is skipped.
        for (int i = records.size() - 1; i >= 0; i--) {
            long session = records.get(i).optLong("sessionId");
            if (session >= 1 && session <= server.count("createSession")) return records.get(i);
        }
        return null;
    }

    @Test
    public void asShippedAnEventReachesTheServerInASession() throws Exception {
        TrackHelper.trackEvent(app, "play", 3L, "103", "دریا");
        // The wait requires the newest in-session event to be the play event itself, not just any
        // submitEvent.
        waitUntil(() -> inSession("submitEvent") != null && inSession("submitEvent").optString("type").equals("play"));
        JSONObject event = inSession("submitEvent");
        assertEquals(3, event.getLong("value"));
        assertEquals("دریا", event.getString("friendlyName"));
        assertEquals("4242", event.getString("amaroidId"));
        // The first session opened must carry this app's package name.
        assertEquals(app.getPackageName(), server.records("createSession").get(0).getString("packageName"));
    }

    @Test
    public void asShippedACrashReachesTheServerInASessionAndThePreviousHandler() throws Exception {
        RuntimeException e = new IllegalStateException("boom");
        assertSame(e, crash(e));
        waitUntil(() -> inSession("submitException") != null);
        String trace = inSession("submitException").getString("stackTrace");
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void withoutItsManifestSettingsItSendsNothingAndStillPassesCrashesOn() throws Exception {
        // This empties the app's manifest meta-data in Robolectric's package info, so the SDK
        // finds none of its settings.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = new Bundle();
        // The pause gives work already under way time to reach the server before the baseline is
        // counted.
        Thread.sleep(300);
        int before = server.count("createSession") + server.count("submitEvent") + server.count("submitException");
        TrackHelper.trackEvent(app, "play", 3L, "103", "دریا");
        RuntimeException e = new IllegalStateException("boom");
        assertSame(e, crash(e));
        // The same pause after the calls gives any request they might send time to arrive before
        // the totals are compared.
        Thread.sleep(300);
        assertEquals(before, server.count("createSession") + server.count("submitEvent") + server.count("submitException"));
    }

    @Test
    public void aFragmentTrackedAfterItsDetachGoesByItsName() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        // page is no longer attached to host here, and the expected pageName is the simple class
        // name Fragment, not the tag "page".
        TrackHelper.trackViewSubject(host, page);
        waitUntil(() -> inSession("submitPageView") != null);
        assertEquals("Fragment", inSession("submitPageView").optString("pageName"));
    }
}
