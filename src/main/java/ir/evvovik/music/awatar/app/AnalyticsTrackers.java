/*
 * Process-wide cache of analytics Tracker objects, one per Target. initialize must run once before
 * getInstance: a second initialize, or a getInstance before any initialize, throws
 * IllegalStateException. Trackers are built on demand from the application context and kept in a
 * map, so repeated getTracker calls for one target return the same Tracker.
 */
package ir.evvovik.music.awatar.app;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ir.evvovik.music.awatar.R;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTrackers {

	public enum Target {
		APP,
		// Add more tracker types here as needed
	}

	private static AnalyticsTrackers instance;

	public static synchronized void initialize(Context context) {
		if (instance != null) {
			throw new IllegalStateException("Extra call to initialize analytics trackers");
		}

		instance = new AnalyticsTrackers(context);
	}

	/**
	 * Throws IllegalStateException if initialize has not run yet.
	 */
	public static synchronized AnalyticsTrackers getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Call initialize() before getInstance()");
		}

		return instance;
	}

	/**
	 * Filled lazily by getTracker; guarded by that method's lock on this instance.
	 */
	private final Map<Target, Tracker> trackers = new HashMap<Target, Tracker>();
	private final Context appContext;

	private AnalyticsTrackers(Context context) {
		// Keeps the application context rather than the one passed in, so the long-lived singleton
		// does not hold on to an activity.
		appContext = context.getApplicationContext();
	}

	public synchronized Tracker getTracker(Target target) {
		// Only the first request for a target builds a tracker from the app_tracker XML config.
		// Any Target value without a case falls to default and throws, so each new enum constant
		// needs its own case here.
		if (!trackers.containsKey(target)) {
			Tracker tracker;
			switch (target) {
				case APP:
					tracker = GoogleAnalytics.getInstance(appContext).newTracker(R.xml.app_tracker);
					break;
				default:
					throw new IllegalArgumentException("Unhandled analytics target " + target);
			}

			trackers.put(target, tracker);
		}

		return trackers.get(target);
	}

}
