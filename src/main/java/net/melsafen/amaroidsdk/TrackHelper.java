/*
 * Static facade over the AmaroidClient singleton. trackPush, trackEvent and trackViewSubject catch
 * and log any exception from the submit call, so those failures stay inside the SDK. The other
 * methods pass straight through to the client. trackViewSubject turns a string, an Activity or a
 * Fragment into a page name before submitting it.
 */
package net.melsafen.amaroidsdk;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.util.Log;

public class TrackHelper {

    public static void trackPush(Context context, Long pushCampaignId, String notificationGroup, String notificationId, String action) {
        try {
            AmaroidClient.getInstance().submitPush(context, pushCampaignId, notificationGroup, notificationId, action);
        } catch (Exception e) {
            Log.e("Amaroid", "Unable to Track Event", e);
        }
    }

    public static void trackEvent(Context context, String type, Long val, String id, String friendlyName) {
        try {
            AmaroidClient.getInstance().submitEvent(context, type, val, id, friendlyName);
        } catch (Exception e) {
            Log.e("Amaroid", "Unable to Track Event", e);
        }
    }

    /**
     * A name comes from the TrackName annotation's value when present, otherwise from the simple
     * class name. A fragment attached to an activity, platform or AndroidX, is reported as
     * parent#child, for example an activity named Main holding a fragment named Home gives
     * "Main#Home". Any other type throws IllegalArgumentException before the try block, so it
     * reaches the caller, and a null subject fails at subject.getClass() with
     * NullPointerException.
     */
    public static void trackViewSubject(Context context, Object subject) {
        String subjectName = null;
        if (subject instanceof String) subjectName = (String) subject;
        else if (subject instanceof Activity && subject.getClass() != null) {
            TrackName annotation = subject.getClass().getAnnotation(TrackName.class);
            if (annotation != null) subjectName = annotation.value();
            else subjectName = subject.getClass().getSimpleName();
        } else if (subject instanceof Fragment && ((Fragment) subject).getActivity() != null && ((Fragment) subject).getActivity().getClass() != null) {
            TrackName annotation = subject.getClass().getAnnotation(TrackName.class);
            String subjectScreenName;
            if (annotation != null) subjectScreenName = annotation.value();
            else subjectScreenName = subject.getClass().getSimpleName();

            TrackName parentAnnotation = ((Fragment) subject).getActivity().getClass().getAnnotation(TrackName.class);
            String parentName;
            if (parentAnnotation != null) parentName = parentAnnotation.value();
            else parentName = ((Fragment) subject).getActivity().getClass().getSimpleName();

            // The parent name is looked up from the hosting activity's class in the same way,
            // annotation first, then simple name.
            subjectName = parentName + "#" + subjectScreenName;
        } else if (subject instanceof androidx.fragment.app.Fragment && ((androidx.fragment.app.Fragment) subject).getActivity() != null && ((androidx.fragment.app.Fragment) subject).getActivity().getClass() != null) {
            TrackName annotation = subject.getClass().getAnnotation(TrackName.class);
            String subjectScreenName;
            if (annotation != null) subjectScreenName = annotation.value();
            else subjectScreenName = subject.getClass().getSimpleName();

            TrackName parentAnnotation = ((androidx.fragment.app.Fragment) subject).getActivity().getClass().getAnnotation(TrackName.class);
            String parentName;
            if (parentAnnotation != null) parentName = parentAnnotation.value();
            else parentName = ((androidx.fragment.app.Fragment) subject).getActivity().getClass().getSimpleName();

            subjectName = parentName + "#" + subjectScreenName;
        } else if (subject instanceof Fragment || subject instanceof androidx.fragment.app.Fragment) {
            // A fragment no longer attached to an activity goes by its own name alone.
            TrackName annotation = subject.getClass().getAnnotation(TrackName.class);
            if (annotation != null) subjectName = annotation.value();
            else subjectName = subject.getClass().getSimpleName();
        } else
            throw new IllegalArgumentException("Invalid trackSubject type: " + subject.getClass().getName());

        // Only the submit call is guarded here. The name-building branches above can still throw
        // to the caller.
        try {
            AmaroidClient.getInstance().submitPageView(context, subjectName);
        } catch (Exception e) {
            Log.e("Amaroid", "Unable to Track View", e);
        }
    }

    public static void enableExceptionTracker(Application application) {
        AmaroidClient.getInstance().enableExceptionTracker(application);
    }

    public static void setAutoTrackViewActivity(Application application, boolean autoTrackViewActivity) {
        AmaroidClient.getInstance().setAutoTrackViewActivity(application, autoTrackViewActivity);
    }

    public static boolean isAutoTrackViewActivityEnable() {
        return AmaroidClient.getInstance().isAutoTrackViewActivityEnabled();
    }

    public static void setTags(String tag1, String tag2, String tag3) {
        AmaroidClient.getInstance().setTags(tag1, tag2, tag3);
    }

    /**
     * Unlike the track methods above, this call is not wrapped in a try, so anything
     * submitException throws on the calling thread reaches the caller.
     */
    public static void trackFatalException(Context context, Throwable e) {
        AmaroidClient.getInstance().submitException(context, e);
    }

    /**
     * Returns null before the first session is resolved on the worker thread.
     */
    public static Long getSessionId() {
        return AmaroidClient.getInstance().getSessionId();
    }
}
