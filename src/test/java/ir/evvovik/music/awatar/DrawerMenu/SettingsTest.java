/*
 * Robolectric tests drive the Settings screen through its real views and check what each control
 * leaves behind: an activity restart with the theme kept, the font preference written before the
 * process exits, an alarm set and cancelled by the schedule checkbox, and a notification flag
 * posted to the test server. Every test opens a new Settings through open(), so anything carried
 * from one opening to the next travels only through AppConfig preferences and the server shared
 * from TestSupport. The notification test needs logIn to run before the screen opens, and the
 * guest test needs no login at all.
 */
package ir.evvovik.music.awatar.DrawerMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.kyleduo.switchbutton.SwitchButton;

import ir.evvovik.music.awatar.MainPage.MainActivity;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.TestSupport;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppUtils;

import java.security.Permission;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends TestSupport {

    /**
     * Each call creates, starts and resumes a new Settings, so a second call in the same test
     * reads whatever preferences the first one stored.
     */
    private static Settings open() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    @Test
    public void theThemeSwitchRestartsIntoTheOtherTheme() {
        Settings settings = open();
        // The light theme is the starting point, so one click has to land on the dark theme.
        assertTrue(AppUtils.isLightTheme());
        settings.findViewById(R.id.theme_switch_compat).performClick();

        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // A newly opened Settings reporting the dark theme shows that the choice outlived the
        // finished instance.
        assertEquals(R.style.AppTheme_Dark, (int) shadowOf(open()).callGetThemeResId());
    }

    @Test
    public void theFontChoiceIsStoredBeforeTheAppExits() {
        Settings settings = open();
        // Kept so the finally block can put it back; otherwise every later System.exit in the test
        // JVM would keep throwing.
        SecurityManager previous = System.getSecurityManager();
        // The app exits so that the new font is loaded; here the exit only ends the click.
        System.setSecurityManager(new SecurityManager() {
            // Left empty so that installing this manager, and restoring the previous one
            // afterwards, are not refused.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message so the assertion below can check which exit
                // code the click asked for.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            settings.findViewById(R.id.radio_shabnam).performClick();
            // Reached only if the click returns without calling exit.
            fail("no exit");
        } catch (SecurityException exit) {
            assertEquals("exit 1", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // Read after the exit was stopped, which proves the font was stored before exit was
        // called.
        assertEquals("Shabnam", AppConfig.getPreference("Font"));
    }

    @Test
    public void theScheduleSetsADailyAlarmAtTheStartTimeAndTurningItOffCancelsIt() {
        Settings settings = open();
        // Turning scheduling on must show the start/end line before the start button can be used.
        settings.findViewById(R.id.checkbox).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.line_schedule).getVisibility());
        settings.findViewById(R.id.btn_start).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(23, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued work lets the dialog's listener finish before the alarm
        // manager is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm fires at exactly the time stored under TimeStart, so both are written from one
        // value.
        assertEquals(Long.parseLong(AppConfig.getPreference("TimeStart")), alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The start alarm's pending intent carries type 1; 0 here would mean the extra is missing.
        assertEquals(1, shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", 0));
        assertEquals("23:30", ((Button) settings.findViewById(R.id.btn_start)).getText().toString());

        // A second click turns scheduling off, which must remove every alarm and leave ISSchedule
        // empty.
        settings.findViewById(R.id.checkbox).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("", AppConfig.getPreference("ISSchedule"));
    }

    @Test
    public void theArtistNotificationChoiceReachesTheServerAndIsShownOnTheNextVisit() throws Exception {
        String userId = logIn("09121112255", "test");
        Settings settings = open();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.artist_container).getVisibility());
        settings.findViewById(R.id.notification_switch_compat).performClick();
        // The request completes asynchronously, so the test waits for both the server record and
        // the stored "Yes" before reading either.
        waitUntil(() -> server.count("ChangeNotification") == 1 && AppConfig.getPreference("ArtistNotification").equals("Yes"));
        JSONObject sent = server.records("ChangeNotification").get(0);
        assertEquals(userId, sent.getString("UserId"));
        assertTrue(sent.getBoolean("Activity"));

        // A new Settings builds its switch from the stored flag, so it opens already checked.
        assertTrue(((SwitchButton) open().findViewById(R.id.notification_switch_compat)).isChecked());
    }

    @Test
    public void theArtistNotificationIsHiddenFromAGuest() {
        // Without a stored user the artist section is removed from the layout, not just hidden.
        assertEquals(View.GONE, open().findViewById(R.id.artist_container).getVisibility());
        assertFalse(AppConfig.isUserLoggedIn());
    }
}
