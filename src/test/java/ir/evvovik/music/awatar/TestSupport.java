/*
 * Base class of the Robolectric tests. Before every test it starts a fresh content server on a
 * free port and points both AppConfig and ApiClient at it, and it stops that server afterwards.
 * The wait helpers run on the test thread and drive the main looper themselves, in small steps
 * while the server threads answer in real time. nextStarted and the tests' own waits are built on
 * waitUntil. The view helpers search a view tree depth-first, and the data helpers fetch the
 * server's JSON over plain HTTP to give tests the same pages the app stores.
 */
package ir.evvovik.music.awatar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.prefs.ObjectKeys;

import net.melsafen.amaroidsdk.remote.ApiClient;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.ContentServer;

/** What the tests share: a content server of their own, waiting on the main looper, and finding views. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    protected ContentServer server;
    /**
     * The Robolectric application that the tests' intents, services and shadows are built against.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, so tests never share one. baseUrl reports the
        // port that was chosen.
        server = ContentServer.start(0);
        AppConfig.setServerUrl(server.baseUrl());
        // ApiClient keeps its own base URL, the amaroid/ path of the same server, so both clients
        // reach this test's server.
        ApiClient.baseUrl = server.baseUrl() + "amaroid/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in a new user of the server as the app stores it; returns the UserId. */
    protected String logIn(String mobile, String name) {
        String userId = server.addUser(mobile, name);
        // Only the UserId preference is written. Any other login state of the app is left
        // untouched.
        AppConfig.savePreference("UserId", userId);
        return userId;
    }

    /** The answer of a GET of one of the server's service methods. */
    protected String get(String method) throws Exception {
        // The bytes are decoded as UTF-8, so non-ASCII text in the JSON comes back intact.
        return new String(read(server.baseUrl() + "api/Service/" + method), StandardCharsets.UTF_8);
    }

    protected static byte[] read(String url) throws Exception {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The four first pages as Intro's chain stores them. */
    protected ObjectKeys storeFirstPages() throws Exception {
        // Four GETs run in the order video, news, music, game. A failing one throws, and the later
        // pages are not stored.
        ObjectKeys keys = new ObjectKeys();
        keys.setVideoObject(get("GetFirstPage"));
        keys.setNewsObject(get("GetNewsAwatar"));
        keys.setMusicObject(get("GetFirstPageBoxMusic"));
        keys.setGameObject(get("GetFirstPageCompetition"));
        return keys;
    }

    /** MediaPlayers of this length (ms), each one created added to the list; Picasso's provider as the manifest installs it. */
    protected static void watchPlayers(List<ShadowMediaPlayer> players, int length) {
        AppConfig.player = null;
        // Every source reports the given duration, and 0 as its preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(length, 0));
        // Shadows are appended in creation order, so the list's last element is the newest player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The authority is the app's package followed by Picasso's provider name, so Picasso is
        // given a context as it would be on a device.
        Robolectric.setupContentProvider(PicassoProvider.class, "ir.evvovik.music.awatar.com.squareup.picasso");
    }

    /** Idles the main looper (50 ms of its clock a step) until the condition holds, 15 s at most. */
    public static void waitUntil(BooleanSupplier condition) {
        // The 15 s limit is wall-clock time, not looper time. Each pass advances the looper 50 ms
        // and sleeps 5 ms so that background threads can post their results.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // The condition is tested before any step, so a condition that already holds returns
            // at once without idling.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the given one starts, once it has started one. */
    protected static Intent nextStarted(Activity activity) {
        // peek leaves the intent in place, so the get below returns that same intent and removes
        // it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The first view of the tree that matches. */
    public static View find(View view, Predicate<View> match) {
        // The search is depth-first, parent before children and children in index order. A view
        // that is not a ViewGroup either matches or yields null.
        if (match.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** The first shown text view of the tree whose text contains this. */
    protected static View withText(View view, String text) {
        // The match uses contains, not equals, so part of a longer text is enough. Hidden views
        // are skipped.
        return find(view, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text));
    }

    protected static String text(Activity activity, int id) {
        // Throws ClassCastException when the id is not a TextView, and NullPointerException when
        // the activity has no view with that id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the query into the search view of a screen and presses the keyboard's search key. */
    protected static void search(View searchView, String query) {
        // The search view's first child is taken to be its EditText. onEditorAction runs the same
        // action listener that the keyboard's search key would.
        EditText box = (EditText) ((ViewGroup) searchView).getChildAt(0);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
