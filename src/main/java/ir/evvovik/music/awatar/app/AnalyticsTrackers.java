package ir.evvovik.music.awatar.app;

import android.content.Context;

import com.google.android.gms.analytics.c_2;
import com.google.android.gms.analytics.g;

import ir.evvovik.music.awatar.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that keeps one object per Target, all built from the application context.
 */
public final class AnalyticsTrackers {

	public enum Target {
		APP,
		// Add more tracker types here as needed
	}

	private static AnalyticsTrackers instance;

	/**
	 * Must be called exactly once; a second call throws IllegalStateException.
	 */
	public static synchronized void initialize2(Context context) {
		if (instance != null) {
			throw new IllegalStateException("Extra call to initialize analytics trackers");
		}

		instance = new AnalyticsTrackers(context);
	}

	/**
	 * Throws IllegalStateException if initialize2 has not run yet.
	 */
	public static synchronized AnalyticsTrackers getInstance2() {
		if (instance == null) {
			throw new IllegalStateException("Call initialize() before getInstance()");
		}

		return instance;
	}

	private final Map<Target, g> trackers = new HashMap<Target, g>();
	private final Context appContext;

	private AnalyticsTrackers(Context context) {
		// Keeps only the application context, so an Activity passed in is not retained.
		appContext = context.getApplicationContext();
	}

	/**
	 * Synchronized check and put, so each target is created at most once and then reused.
	 */
	public synchronized g getTracker(Target target) {
		if (!trackers.containsKey(target)) {
			g tracker;
			switch (target) {
				case APP:
					tracker = c_2.a(appContext).a(R.xml.app_tracker);
					break;
				default:
					throw new IllegalArgumentException("Unhandled analytics target " + target);
			}

			trackers.put(target, tracker);
		}

		return trackers.get(target);
	}

}
