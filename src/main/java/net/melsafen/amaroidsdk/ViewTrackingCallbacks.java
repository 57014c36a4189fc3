/*
 * Activity lifecycle callbacks that act only on resume, passing the activity to
 * TrackHelper.trackViewSubject as both context and subject; every other callback is empty.
 * getInstance creates the shared instance lazily on first use.
 */
package net.melsafen.amaroidsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks a page view each time an activity comes to the front, while automatic tracking is on.
 * One instance, so that unregistering matches the registration.
 */
public class ViewTrackingCallbacks implements Application.ActivityLifecycleCallbacks {

    private static ViewTrackingCallbacks instance;

    public static ViewTrackingCallbacks getInstance() {
        if (instance == null) {
            instance = new ViewTrackingCallbacks();
        }
        return instance;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Runs on every resume, so coming back to a screen counts as a new view.
        TrackHelper.trackViewSubject(activity, activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
