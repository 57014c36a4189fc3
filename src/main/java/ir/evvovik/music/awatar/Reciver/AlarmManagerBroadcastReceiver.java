/*
 * Schedules and handles two daily repeating alarms that resume or pause every download held by the
 * app's Fetch instance. setAlarm stores the type as an extra and uses the id as the PendingIntent
 * request code. onReceive reads the type back, and cancelAlarm rebuilds matching PendingIntents
 * for ids 1 and 2.
 */
package ir.evvovik.music.awatar.Reciver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.evvovik.music.awatar.app.MyApplication;

/**
 * The download schedule of Settings: a daily alarm at the start time resumes the paused downloads and
 * one at the end time pauses the running ones. The alarm's id and type are 1 for start, 2 for end.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    private static final String TYPE = "type";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only type 1 resumes; type 2 and a missing extra, which reads as 0, both pause.
        if (intent.getIntExtra(TYPE, 0) == 1)
            MyApplication.getInstance().getFetch().resumeAll();
        else
            MyApplication.getInstance().getFetch().pauseAll();
    }

    public void setAlarm(Context context, long timeMillis, int id, int type) {
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class).putExtra(TYPE, type);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at that wall-clock time, and the alarm repeats every
        // INTERVAL_DAY.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeMillis, AlarmManager.INTERVAL_DAY, pendingIntent(context, id, intent));
    }

    /** Cancels both the start and the end alarm. */
    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int id = 1; id <= 2; id++) {
            // This intent lacks the type extra but still matches, because PendingIntent matching
            // ignores extras; the request code id decides which alarm is cancelled.
            alarmManager.cancel(pendingIntent(context, id, new Intent(context, AlarmManagerBroadcastReceiver.class)));
        }
    }

    private PendingIntent pendingIntent(Context context, int id, Intent intent) {
        // FLAG_UPDATE_CURRENT lets a second setAlarm with the same id replace the stored type
        // extra.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
