/*
 * Settings screen that reads stored preferences to set up its switches, radio buttons and time
 * buttons, then writes user changes back to them. Theme and font changes are saved and followed by
 * a theme restart or a process exit. The schedule switch shows or hides the time row and cancels
 * alarms when turned off. The artist-notification switch posts the change to a web service through
 * the shared Volley queue and saves it only on success. Start and end times go from a button click
 * through a time picker, whose listener moves the time into the future and hands it to
 * saveAlarmTime; the static pickTarget, set by the button, selects which preference and button are
 * updated.
 */
package ir.evvovik.music.awatar.DrawerMenu;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.kyleduo.switchbutton.SwitchButton;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Reciver.AlarmManagerBroadcastReceiver;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.ThemeHelper;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.app.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends AppCompatActivity {

    /**
     * Builds a calendar for today at the picked hour and minute, with seconds and milliseconds
     * zeroed, and moves it to tomorrow when that moment is not after now. For example, picking
     * 09:00 at 14:30 gives 09:00 tomorrow; picking the current minute also moves a day, because
     * the zeroed seconds make it equal to or before now.
     */
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            Calendar now = Calendar.getInstance();
            Calendar chosen = (Calendar) now.clone();
            chosen.set(Calendar.HOUR_OF_DAY, hourOfDay);
            chosen.set(Calendar.MINUTE, minute);
            chosen.set(Calendar.SECOND, 0);
            chosen.set(Calendar.MILLISECOND, 0);

            if (chosen.compareTo(now) <= 0) {
                chosen.add(Calendar.DATE, 1);
            }

            selectedTimeMillis = chosen.getTimeInMillis();
            applyAlarmTime(chosen);
        }
    };
    /**
     * Last time picked, in epoch milliseconds; being static, it is shared by every instance of
     * this screen.
     */
    private static long selectedTimeMillis;
    SwitchButton themeSwitch;
    /**
     * Cancelling and saving alarms show an error toast instead of acting while this is null.
     */
    private AlarmManagerBroadcastReceiver alarmReceiver;
    private LinearLayout scheduleLayout;
    private SwitchButton scheduleSwitch;
    private TimePickerDialog timePickerDialog;
    private Button startButton;
    private Button endButton;
    ImageView backButton;
    // 1 = start time is being picked, 2 = end time is being picked
    static int pickTarget;
    private RadioButton shabnamRadio;
    private RadioButton iranSansRadio;


    private void applyAlarmTime(Calendar chosen) {
        saveAlarmTime(chosen.getTimeInMillis());
    }

    /**
     * Posts the new setting with the stored UserId as JSON; the local preference is written only
     * when the server replies with Status 0.
     */
    private void sendSettings(boolean enabled) {

        Map<String, Object> jsonParams = new HashMap<>();

        jsonParams.put("Activity", enabled);
        jsonParams.put("UserId", AppConfig.getPreference("UserId"));
        JsonObjectRequest jsonObReq = new JsonObjectRequest(Request.Method.POST, AppConfig.serviceUrl + AppConfig.changeNotificationMethod,
                new JSONObject(jsonParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {


                            // A Status of 0 means success. Any other value shows the
                            // connection-problem toast and turns the switch back.
                            if (response
                                    .getInt("Status") == 0) {

                                // Stored as Yes or No; initViews checks for exactly Yes when
                                // restoring the switch.
                                AppConfig.savePreference("ArtistNotification", enabled ? "Yes" : "No");
                                AppUtils.showToast(getApplicationContext(), "با موفقیت انجام شد", false);
                            } else {
                                AppUtils.showToast(getApplicationContext(), getString(R.string.problem_conn), false);
                                ((SwitchButton) findViewById(R.id.notification_switch_compat)).setCheckedNoEvent(!enabled);
                            }

                        } catch (JSONException e) {
                            // A reply without an integer Status ends here, leaving both the switch
                            // and the preference as they were.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the switch is put back with the no-event setter, so
                // its listener does not send a second request.
                AppUtils.showToast(getApplicationContext(), getString(R.string.problem_conn), false);
                ((SwitchButton) findViewById(R.id.notification_switch_compat)).setCheckedNoEvent(!enabled);
            }
        });
        MyApplication.getInstance().getRequestQueue().add(jsonObReq);
    }


    private void initThemeSwitch() {
        themeSwitch = findViewById(R.id.theme_switch_compat);
        // Set before the listener is attached, so restoring the state does not trigger a restart.
        themeSwitch.setChecked(AppUtils.isLightTheme());
        themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checked passes 2 and unchecked passes 1.
                ThemeHelper.saveThemeAndRestart(Settings.this, themeSwitch.isChecked() ? 2 : 1);

            }
        });
    }

    /**
     * The picked time arrives later through timeSetListener, not as a return value.
     */
    private void showTimePicker(boolean is24Hour) {

        Calendar now = Calendar.getInstance();

        timePickerDialog = new TimePickerDialog(this, timeSetListener,
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), is24Hour
        );

        timePickerDialog.setTitle("Set Alarm Time");
        timePickerDialog.show();
    }


    private void initViews() {

        initThemeSwitch();

        final RelativeLayout artistContainer = findViewById(R.id.artist_container);
        scheduleLayout = findViewById(R.id.line_schedule);
        scheduleSwitch = findViewById(R.id.checkbox);


        // An empty ISSchedule means off; any other value opens the time row. The switch is checked
        // before its listener exists, so loading neither writes the preference nor cancels alarms.
        if (AppConfig.getPreference("ISSchedule") != "") {
            scheduleLayout.setVisibility(View.VISIBLE);
            scheduleSwitch.setChecked(true);
        }


        final RadioGroup fontGroup = findViewById(R.id.rgp_font);
        shabnamRadio = findViewById(R.id.radio_shabnam);
        iranSansRadio = findViewById(R.id.radio_iran_sans);


        // Empty or Iran selects Iran Sans, making it the default; any other unknown value leaves
        // both buttons unchecked.
        if (AppConfig.getPreference("Font").equals("") || AppConfig.getPreference("Font").equals("Iran"))
            iranSansRadio.setChecked(true);

        else if (AppConfig.getPreference("Font").equals("Shabnam"))
            shabnamRadio.setChecked(true);


        fontGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // find which radio button is selected
                if (checkedId == R.id.radio_shabnam) {


                    // The process exits only when the save reports success; any checked id other
                    // than Shabnam saves Iran.
                    if (AppConfig.savePreference("Font", "Shabnam"))
                        exitApp();

                } else if (AppConfig.savePreference("Font", "Iran"))
                    exitApp();

            }
        });

        scheduleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Stays empty when the switch is turned off, which initViews reads back as off.
                String schedule = "";

                if (isChecked) {
                    scheduleLayout.setVisibility(View.VISIBLE);
                    schedule = "Yes";
                } else {
                    // Alarms are cancelled before the row is hidden.
                    cancelAlarm();
                    scheduleLayout.setVisibility(View.GONE);
                }


                AppConfig.savePreference("ISSchedule", schedule);

            }
        });

        endButton = findViewById(R.id.btn_end);
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog does not block, so pickTarget is set before the user confirms a time.
                showTimePicker(false);

                pickTarget = 2;
            }
        });


        startButton = findViewById(R.id.btn_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showTimePicker(false);
                pickTarget = 1;
            }
        });

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        // Stored times are epoch-millisecond strings written by saveAlarmTime; only the hour and
        // minute are shown.
        if (AppConfig.getPreference("TimeStart") != "") {
            startButton.setText(new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(AppConfig.getPreference("TimeStart")))));
        }
        if (AppConfig.getPreference("TimeEnd") != "") {
            endButton.setText(new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(AppConfig.getPreference("TimeEnd")))));
        }


        // The row is shown only to logged-in users; sendSettings sends the stored UserId.
        if (AppConfig.isUserLoggedIn())
            artistContainer.setVisibility(View.VISIBLE);
        else
            artistContainer.setVisibility(View.GONE);

        SwitchButton notificationSwitch = findViewById(R.id.notification_switch_compat);
        // Any value other than Yes, including empty, shows the switch off; the listener is
        // attached afterwards, so loading sends no request.
        if (AppConfig.getPreference("ArtistNotification").equals("Yes"))
            notificationSwitch.setChecked(true);
        else
            notificationSwitch.setChecked(false);

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                sendSettings(isChecked);

            }
        });

    }

    /**
     * Ends the whole process with status 1, not just this activity.
     */
    private void exitApp() {

        System.exit(1);
    }


    public void cancelAlarm() {
        if (alarmReceiver != null)
            alarmReceiver.cancelAlarm(this.getApplicationContext());
        else
            AppUtils.showToast(this.getApplicationContext(), "خطا", true);
    }


    /**
     * With pickTarget 1 the time goes to TimeStart and the start button, with 2 to TimeEnd and the
     * end button; any other value saves nothing but still sets an alarm. The button text is read
     * back from the saved preference.
     */
    public void saveAlarmTime(long timeInMillis) {

        if (alarmReceiver != null) {
            if (pickTarget == 1) {
                AppConfig.savePreference("TimeStart", String.valueOf(timeInMillis));
                startButton.setText(new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(AppConfig.getPreference("TimeStart")))));
            }
            if (pickTarget == 2) {
                AppConfig.savePreference("TimeEnd", String.valueOf(timeInMillis));
                endButton.setText(new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(AppConfig.getPreference("TimeEnd")))));
            }

            // The pick target is passed for both of the last two arguments.
            alarmReceiver.setAlarm(this.getApplicationContext(), timeInMillis, pickTarget, pickTarget);


        } else
            AppUtils.showToast(this.getApplicationContext(), "خطا", true);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever it applies is in place before
        // the layout is inflated.
        ThemeHelper.applySavedTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        initViews();
        // Assigned after initViews; the listeners set up there only run on later user actions.
        alarmReceiver = new AlarmManagerBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, so returning to the screen is tracked again.
        MyApplication.getInstance().trackScreen("مشاهده تنظیمات");

    }

}
