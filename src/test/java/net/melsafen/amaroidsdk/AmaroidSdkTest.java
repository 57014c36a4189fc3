package net.melsafen.amaroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import ir.evvovik.music.awatar.TestSupport;

import net.melsafen.amaroidsdk.remote.ApiClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The analytics SDK against the content server, configured (or not) as the manifest would. */
public class AmaroidSdkTest extends TestSupport {
    private Thread.UncaughtExceptionHandler original;

    @Before
    public void pointTheSdkAtTheServer() {
        ApiClient.baseUrl = server.baseUrl() + "amaroid/";
        original = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreTheHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    /** The manifest meta-data the app does not ship, put in by the test. */
    private void configure() {
        Bundle meta = new Bundle();
        meta.putInt("net.melsafen.amaroidsdk.VERSION", 135);
        meta.putInt("net.melsafen.amaroidsdk.amaroidId", 4242);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }

    /** Crashes a new thread; returns what the handler in place before the tracker received. */
    private Throwable crash(RuntimeException e) throws InterruptedException {
        Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn[0] = error);
        TrackHelper.enableExceptionTracker(app);
        Thread thread = new Thread(() -> {
            throw e;
        });
        thread.start();
        thread.join(5000);
        return passedOn[0];
    }

    @Test
    public void onceConfiguredAnEventReachesTheServerInASession() throws Exception {
        configure();
        TrackHelper.trackEvent(app, "play", 3L, "103", "دریا");
        // the server's first session has id 1; an id kept from an earlier server is renewed
        waitUntil(() -> server.count("createSession") == 1
                && server.records("submitEvent").stream().anyMatch(r -> r.optLong("sessionId") == 1));
        JSONObject event = server.records("submitEvent").get(server.count("submitEvent") - 1);
        assertEquals("play", event.getString("type"));
        assertEquals(3, event.getLong("value"));
        assertEquals("دریا", event.getString("friendlyName"));
        assertEquals("4242", event.getString("amaroidId"));
        assertEquals(app.getPackageName(), server.records("createSession").get(0).getString("packageName"));
    }

    @Test
    public void onceConfiguredACrashReachesTheServerAndThePreviousHandler() throws Exception {
        configure();
        RuntimeException e = new IllegalStateException("boom");
        assertSame(e, crash(e));
        waitUntil(() -> server.count("submitException") > 0);
        String trace = server.records("submitException").get(server.count("submitException") - 1).getString("stackTrace");
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void unconfiguredAsShippedItSendsNothingAndStillPassesCrashesOn() throws Exception {
        TrackHelper.trackEvent(app, "play", 3L, "103", "دریا");
        TrackHelper.trackViewSubject(app, "Main");
        RuntimeException e = new IllegalStateException("boom");
        assertSame(e, crash(e));
        Thread.sleep(300);
        assertEquals(0, server.count("createSession") + server.count("submitEvent") + server.count("submitPageView")
                + server.count("submitException"));
    }
}
