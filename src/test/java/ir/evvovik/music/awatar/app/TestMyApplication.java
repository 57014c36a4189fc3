/*
 * After each test, reflection sets the static field named instance on AnalyticsTrackers to null,
 * so the application made for the next test finds no tracker left over; the other two lifecycle
 * hooks do nothing.
 */
package ir.evvovik.music.awatar.app;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The application in Robolectric (robolectric.properties names it): MyApplication itself, and after
 * each test it clears AnalyticsTrackers' once-per-process instance, because Robolectric creates the
 * application again for every test in the same process and initialize takes one call only.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            Field instance = AnalyticsTrackers.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // If the field is renamed or missing, the run stops here rather than letting later
            // tests meet the previous test's tracker.
            throw new IllegalStateException(e);
        }
    }
}
