package ir.evvovik.music.awatar.DrawerMenu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import ir.evvovik.music.awatar.Utility.AppConfig;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

/** The drawer screens' tests: a content server of their own, and waiting on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class DrawerTest {
    protected ContentServer server;
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start(0);
        AppConfig.setServerUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in a new user of the server as the app stores it; returns the UserId. */
    protected String logIn(String mobile) {
        String userId = server.addUser(mobile, "test");
        AppConfig.savePreference("UserId", userId);
        return userId;
    }

    /** Idles the main looper (50 ms of its clock a step) until the condition holds, 15 s at most. */
    protected static void waitUntil(BooleanSupplier condition) {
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
}
