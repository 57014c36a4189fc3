/*
 * Records a voice clip from the microphone into one fixed file, plays it back, lets the user pick
 * an audio file instead, and uploads the chosen file with a category and two labels as a base64
 * JSON POST through Volley. toggleRecording and togglePlaying first stop the other mode, then
 * after a short delay start or stop MediaRecorder or MediaPlayer. Both modes share one repeating
 * Timer that advances the on-screen clock, and the isRecording flag decides which counter grows.
 * Uploading runs as a chain of dialogs: the category dialog, a one-time label tutorial, the
 * hashtag dialog, then uploadVoice, whose response status picks the toast or success dialog. The
 * static selectedAudioPath names the file to upload and is reset to the recording path on create,
 * after each recording, and when a picked file is rejected for size or format.
 */
package ir.evvovik.music.awatar.Game.Recorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Game.Recorder.a.AudioSource;
import ir.evvovik.music.awatar.Game.Recorder.a.ChannelConfig;
import ir.evvovik.music.awatar.Game.Recorder.a.SampleRate;
import ir.evvovik.music.awatar.Game.a.DropdownAdapter;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.FileUtils;
import ir.evvovik.music.awatar.Utility.ThemeHelper;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.app.MyApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements MediaPlayer.OnCompletionListener so the player reports the end of playback to
 * onCompletion, which runs stopPlayback just as the play button's stop does.
 */
public class AudioRecorderActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

    /**
     * Fallback for the "color" extra. onCreate darkens it for the content background and passes it
     * to RecorderHelper.isLight to decide whether the status text and buttons are tinted black.
     */
    private final static int DEFAULT_COLOR = Color.BLACK;
    /**
     * Fallback for the "autoStart" extra. When the value is true, onPostCreate toggles recording
     * once as soon as the screen is created.
     */
    private final static boolean DEFAULT_AUTO_START = false;

    /**
     * Built in the hashtag dialog as "#" + first field + "#" + second field. For example, "rain"
     * and "sea" give "#rain#sea", and two empty fields give "##".
     */
    private String hashtag;
    private Spinner categorySpinner;
    private View hashtagDialogView, uploadDialogView;
    private TextView titleView, fileNameView;
    private RelativeLayout contentLayout;
    private TextView statusView, timerView;
    private ImageButton playButton, recordButton, restartButton, cancelButton, uploadButton;
    private Button galleryButton;
    /**
     * Built in code in onCreate rather than inflated from the layout. It shows microphone levels
     * while recording and waveUpdater's values during playback, and release() is called whenever
     * either mode stops.
     */
    private com.cleveroad.audiovisualization.GLAudioVisualizationView waveView;
    /**
     * Recording limit in seconds, taken from the "second" extra or saved state, with 0 as the
     * default. updateTimerText stops recording on the first tick where recordedSeconds is already
     * above it.
     */
    private int maxSeconds;
    private AudioSource recordSource;
    private ChannelConfig recordChannel;
    private SampleRate recordSampleRate;
    /**
     * Non-null only from startRecording until the next pauseRecording or stopRecording, which stop
     * it, release it and set it back to null.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Shared mode flag. The timer tick reads it to pick which counter to advance, and isPlaying
     * returns false while it is set, so recording always takes precedence over playback.
     */
    private boolean isRecording;
    private int color;
    private String initialFilePath;
    private boolean autoStart;
    private boolean keepDisplayOn;
    /**
     * A new player is created for each startPlayback. stopPlayback releases it but leaves the
     * reference set, so isPlaying and stopPlayback wrap their calls in try blocks to tolerate a
     * released player.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Both counters advance once per timer tick and are reset to 0 whenever their mode starts or
     * stops. formatTime turns the active counter into the clock text.
     */
    private int recordedSeconds, playedSeconds;
    /**
     * At most one timer exists at a time, because startTimer always cancels the previous one
     * before scheduling a new one.
     */
    private Timer progressTimer;
    private ProgressDialog progressDialog;
    private AlertDialog hashtagDialog;
    /**
     * Replaced with a new StepEvaluator for each playback and linked to waveView. resetStep is
     * called on it wherever the visualization is released.
     */
    private StepEvaluator waveUpdater;

    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult, so only answers to
     * this microphone request toggle recording.
     */
    private final int requestCode = 1007;
    private String[] permissions = {Manifest.permission.RECORD_AUDIO};
    private AlertDialog permissionDialog;

    /**
     * Static, so it outlives a single instance. onCreate, refreshFileName and a successful pick
     * overwrite it, and the hashtag button sends whatever it holds at that moment.
     */
    private static String selectedAudioPath;

    /**
     * Inflates a fresh dialog view on each call and shows it. The dialog reference is stored in
     * hashtagDialog so that uploadVoice can dismiss it once the upload begins.
     */
    private void showHashtagDialog(String path) {

        hashtagDialogView = null;
        hashtagDialogView = getLayoutInflater().inflate(R.layout.deklamation_hashtag_dialog_layout, null);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AudioRecorderActivity.this);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(hashtagDialogView);

        titleView = hashtagDialogView.findViewById(R.id.txt_title);
        final EditText hashtag1 = hashtagDialogView.findViewById(R.id.et_hashtag1);
        final EditText hashtag2 = hashtagDialogView.findViewById(R.id.et_hashtag2);
        Button hashtagButton = hashtagDialogView.findViewById(R.id.btn_hashtag);

        hashtagButton.setOnClickListener(new View.OnClickListener() {
            // Shows a non-cancelable progress dialog first, so the user cannot leave it while the
            // request runs. Every branch of uploadVoice and of its callbacks dismisses it.
            @Override
            public void onClick(View v) {

                // Show a ProgressDialog while uploading

                progressDialog = new ProgressDialog(AudioRecorderActivity.this);
                progressDialog.setMessage("درحال بارگذاری");
                progressDialog.setCancelable(false);
                // This second setMessage replaces the first, so the text shown is the please_wait
                // string resource.
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                progressDialog.show();

                hashtag = "#" + hashtag1.getText().toString() + "#" + hashtag2.getText().toString();
                // Sends selectedAudioPath, so a file picked from the gallery is uploaded in place
                // of the recording whenever one was accepted.
                uploadVoice(selectedAudioPath, hashtag);

            }
        });

        hashtagDialog = dialogBuilder.create();
        hashtagDialog.show();
    }

    /**
     * With type 0 it builds the category dialog that starts the upload flow. With type 1 it shows
     * a one-button message dialog styled for the current theme. Any other type only logs.
     */
    private void showDialog(String message, int type) {

        // Runs on every call, so the success dialog (type 1) logs this event too.
        MyApplication.getInstance().logSelectContentFirst("اقدام به آپلود دکلمه");

        AlertDialog alertDialog;
        TextView textView;

        if (type == 0) // Show Upload Dialog
        {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            uploadDialogView = getLayoutInflater().inflate(R.layout.layout_upload_dialog, null);
            Button verifyUpload = uploadDialogView.findViewById(R.id.btn_verify_upload_voice);

            final TextView errorTxt = uploadDialogView.findViewById(R.id.txt_error);

            categorySpinner = uploadDialogView.findViewById(R.id.spinner);
            // The first entry is a placeholder. The verify button compares the selection against
            // it and refuses to continue while it is still chosen.
            String[] list = {
                    "سبک ها",
                    "عاشقانه",
                    "عارفانه",
                    "زندگی",
                    "فلسفی",
                    "مذهبی",
                    "طنز",
                    "غمگین",
                    "فرهنگی",
                    "حماسی"};

            DropdownAdapter dataAdapter = new DropdownAdapter(
                    this.getApplicationContext(),
                    R.layout.layout_dropdown,
                    list);

            categorySpinner.setAdapter(dataAdapter);

            dialogBuilder.setCancelable(true);
            dialogBuilder.setView(uploadDialogView);
            // show() returns the dialog it built, and that reference is kept so the verify click
            // can dismiss it.
            final AlertDialog dialog = dialogBuilder.show();

            verifyUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the placeholder is still selected, only the error text is set and the
                    // dialog stays open for another choice.
                    if (categorySpinner.getSelectedItem().toString().equals("سبک ها")) {
                        errorTxt.setText("لطفا یک سبک انتخاب کن");
                    } else {

                        // Show the label tutorial only the first time

                        if (AppConfig.getPreference(AppConfig.labelGuideKey).equals(AppConfig.yesFlag)) {
                            showHashtagDialog(AppConfig.externalStorageDir + "/awatar/audio.m4a");
                        } else {
                            // First-time path: showLabelTutorial saves the flag and opens the
                            // hashtag dialog once the user taps the target or its outer circle.
                            showLabelTutorial();
                        }
                        // Dismissed on both paths after the next step has started. categorySpinner
                        // keeps its selection, and uploadVoice still reads it from there.
                        dialog.dismiss();

                    }
                }
            });

        }

        // The success dialog. Only the light theme recolors the message text black, while both
        // themes apply the app typeface to the message and the positive button.
        if (type == 1) //Show Success Dialog
        {
            if (AppUtils.isLightTheme()) {
                alertDialog = new AlertDialog.Builder(this, R.style.My_Alert_Dialog_Theme_light)
                        .setMessage(message)
                        .setPositiveButton("باشه",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.cancel();
                                    }
                                }).show();
                // findViewById works here only because show() has already built the dialog's
                // views. On an unshown dialog the lookup would return null.
                textView = alertDialog
                        .findViewById(android.R.id.message);

                textView.setTextColor(ResourcesCompat.getColor(getResources(),
                        R.color.black, null));
            } else {
                alertDialog = new AlertDialog.Builder(this,
                        R.style.My_Alert_Dialog_Theme)
                        .setMessage(message)
                        .setPositiveButton("باشه",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.cancel();
                                    }
                                }).show();
                textView = alertDialog
                        .findViewById(android.R.id.message);

            }
            // android.R.id.button1 is the positive button of a platform AlertDialog.
            Button button = alertDialog
                    .findViewById(android.R.id.button1);
            textView.setTypeface(MyApplication.getInstance()
                    .getTypeface(getApplicationContext()));
            button.setTypeface(MyApplication.getInstance()
                    .getTypeface(getApplicationContext()));
        }

    }

    /**
     * Requires hashtagDialog and progressDialog to exist already, which the hashtag button
     * guarantees. It either reports a missing file or queues one POST whose callbacks own the rest
     * of the flow.
     */
    private void uploadVoice(String filePath, String hashtag) {

        MyApplication.getInstance().logSelectContentFirst("در حال بارگذاری دکلمه روی سرور");
        // Dismissed before the file check, so the hashtag dialog closes even when nothing is sent.
        hashtagDialog.dismiss();

        // Does the voice exist?
        if (!FileUtils.fileExists(filePath)) {
            // With no file at the path, no request is made. The toast explains why, and the
            // progress dialog is closed here because no callback will close it.
            AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.voice_not_exist_to_upload), true);
            progressDialog.dismiss();
        } else {
            // User id, name and gender come from stored preferences. The category is read from the
            // spinner of the last category dialog, which still holds the user's choice.
            Map<String, String> params = new HashMap<>();
            params.put("UserId", AppConfig
                    .getPreference("UserId"));
            params.put("Name", AppConfig
                    .getPreference("Name_reg"));
            params.put("Gender", AppConfig
                    .getPreference("Gender_reg"));
            params.put("Category", categorySpinner.getSelectedItem().toString());
            // The whole file is read into one base64 string, which grows by a factor of 4/3. A
            // picked file at the 10,500,000-byte limit becomes about 14,000,000 characters in the
            // JSON body.
            params.put("File", AppUtils.fileToBase64(filePath));
            params.put("Label", hashtag);

            String url = AppConfig.serviceUrl + "InsertCompInfo";
            JsonObjectRequest request = new JsonObjectRequest(
                    JsonObjectRequest.Method.POST,
                    url,
                    new JSONObject(params),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // The server's Status value selects the outcome: 0 success, 1
                                // upload limit, 2 server-side problem, 3 payment needed. Any other
                                // value shows nothing but still closes the progress dialog after
                                // the switch.
                                switch (jsonObject.getInt("Status")) {
                                    case 0:

                                        MyApplication.getInstance().logSelectContentFirst("با موفقیت بارگذاری شد");
                                        AppUtils.showToast(
                                                getApplicationContext(), getResources().getString(R.string.upload_success),
                                                true);

                                        // The dialog showing the returned Id appears for logged-in
                                        // users, with a second wording for premium users who are
                                        // not logged in. Anyone else sees only the toast.
                                        if (AppConfig.isUserLoggedIn()) {
                                            showDialog("شناسه شما  "
                                                            + String.valueOf(jsonObject.getInt("Id"))
                                                            + "می باشد که میتونی با جستجو در قسمت جدید ترین های دکلمه ببینیش",
                                                    1);
                                        } else if (AppConfig.isPremiumUser()) {
                                            showDialog(
                                                    "شناسه شما برای شرکت در مسابقه "
                                                            + String.valueOf(jsonObject.getInt("Id"))
                                                            + "می باشد که میتونی با جستجو در قسمت جدید ترین های دکلمه ببینیش",
                                                    1);
                                        }

                                        break;
                                    // Status 1 shows the max_upload string, and the user stays on
                                    // the screen with the file unchanged.
                                    case 1:

                                        AppUtils.showToast(getApplicationContext(),
                                                getResources().getString(
                                                        R.string.max_upload),
                                                true);

                                        break;
                                    // Status 2 shows the connection-problem toast and also logs a
                                    // server-error event for analytics.
                                    case 2:

                                        AppUtils.showToast(getApplicationContext(),
                                                getResources().getString(
                                                        R.string.problem_conn),
                                                true);
                                        MyApplication.getInstance().logSelectContentFirst("گیم سرور ارور");
                                        break;
                                    case 3: //  Payment problem

                                        AppUtils.showToast(getApplicationContext(),
                                                getResources().getString(R.string.please_payment),
                                                true);

                                        break;
                                }

                                // Runs after every status, including values the switch does not
                                // list.
                                progressDialog.dismiss(); // Dismiss progress dialog once the response is handled
                            } catch (Exception e) {
                                // A missing or non-integer Status or Id field throws JSONException
                                // and lands here. The catch logs the event and closes the progress
                                // dialog with no message to the user.
                                MyApplication.getInstance().logSelectContentFirst("گیم خطا");
                                progressDialog.dismiss(); // Dismiss progress dialog when error occurs
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Called for network failures and HTTP error responses. progressDialog
                            // is null-checked here, unlike in the success path.
                            AppUtils.showToast(AudioRecorderActivity.this,
                                    getResources().getString(
                                            R.string.problem_conn), true);
                            MyApplication.getInstance().logSelectContentFirst("گیم سرور ارور2");
                            if (progressDialog != null)
                                progressDialog.dismiss();

                        }

                    });
            // The timeout is 500,000,000 ms, roughly 5.8 days, and 0 retries means the POST is
            // sent exactly once.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    500000000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // add the request object to the queue to be executed
            MyApplication.getInstance().getRequestQueue().add(request);
        }
    }

    //  Function to show Permission Dialog according to the required message
    private void showPermissionDialog(String message) {

        TextView textView;

        // Both branches build a non-cancelable dialog whose only button calls requestPermissions
        // with requestCode 1007. The answer arrives in onRequestPermissionsResult.
        if (AppUtils.isLightTheme()) {
            permissionDialog = new AlertDialog.Builder(this, R.style.My_Alert_Dialog_Theme_light)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("باشه",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {

                                    ActivityCompat.requestPermissions(AudioRecorderActivity.this, permissions, requestCode);
                                }
                            }).show();
            textView = permissionDialog.findViewById(android.R.id.message);
            textView.setTextColor(ResourcesCompat.getColor(getResources(),
                    R.color.black, null));
        } else {
            permissionDialog = new AlertDialog.Builder(this,
                    R.style.My_Alert_Dialog_Theme)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("باشه",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {

                                    ActivityCompat.requestPermissions(AudioRecorderActivity.this, permissions, requestCode);
                                }
                            }).show();
            textView = permissionDialog.findViewById(android.R.id.message);
        }

        Button button = permissionDialog
                .findViewById(android.R.id.button1);
        textView.setTypeface(MyApplication.getInstance()
                .getTypeface(getApplicationContext()));
        button.setTypeface(MyApplication.getInstance()
                .getTypeface(getApplicationContext()));

    }

    /**
     * Launches the system content picker. The result comes back to onActivityResult under request
     * code 777, where the chosen file is checked and may replace selectedAudioPath.
     */
    private void openAudioPicker() {
        Intent audioPickerIntent = new Intent(
                Intent.ACTION_GET_CONTENT);
        audioPickerIntent
                .addCategory(Intent.CATEGORY_OPENABLE);
        // The wildcard type, combined with EXTRA_MIME_TYPES, limits the picker to audio types in
        // providers that honor the extra. onActivityResult still checks the file type itself.
        audioPickerIntent.setType("*/*");
        audioPickerIntent.putExtra(
                Intent.EXTRA_MIME_TYPES, new String[]{
                        "audio/*"
                });
        // 777 is the request code that onActivityResult tests before handling the picker result.
        startActivityForResult(audioPickerIntent, 777);
    }

    // Function to call the function which shows the dialog
    private void showUploadPrompt() {

        showDialog(getString(R.string.upload_dialog), 0);

    }

    //   This function is called when the recording starts
    private void startRecording() {
        // The flag is set before the recorder starts, so the timer's first tick already counts as
        // recording.
        isRecording = true;

        // Hidden while recording. pauseRecording and stopRecording make it visible again unless
        // the activity is finishing.
        uploadButton.setVisibility(View.GONE);

        statusView.setText(R.string.aar_recording);
        statusView.setVisibility(View.VISIBLE);
        restartButton.setVisibility(View.INVISIBLE);

        playButton.setVisibility(View.INVISIBLE);

        recordButton.setImageResource(R.drawable.aar_ic_stop);
        playButton.setImageResource(R.drawable.aar_ic_play);

        timerView.setText("00:00:00");
        // A new recorder is made for each session because the previous one is released and set to
        // null when recording stops.
        mediaRecorder = new MediaRecorder();

        // The output is HE-AAC at 96,000 bit/s and 48,000 Hz in an MPEG-4 container. It goes to
        // the same fixed path that playback, refreshFileName and the default upload read.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFile(AppConfig.externalStorageDir + "/awatar/audio.m4a");
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
        mediaRecorder.setAudioEncodingBitRate(96000);
        mediaRecorder.setAudioSamplingRate(48000);
        // If prepare or start throws, the exception is only logged. The method goes on to link the
        // wave view and start the timer, so the screen stays in recording state.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            MyApplication.getInstance().logSelectContentFirst("در حال ضبط دکلمه");
        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().logSelectContentFirst("رکوردر آماده نشد");
        }

        // Feeds microphone levels to the visualization through the handler factory in the
        // visualization library.
        waveView.linkTo(com.cleveroad.audiovisualization.DbmHandler.Factory.newSpeechRecognizerHandler(this));
        startTimer();
    }

    /**
     * Ends a session without the follow-up work of stopRecording: no upload animation, no
     * file-name refresh, and no gallery controls shown again. Both togglePlaying and startPlayback
     * call it first.
     */
    private void pauseRecording() {
        // Captured before the flag is cleared, so the recorder is stopped only when a session was
        // actually running.
        boolean wasRecording = isRecording;
        isRecording = false;

        // Skipped while the activity is finishing, so the button is not shown again during
        // teardown.
        if (!isFinishing())
            uploadButton.setVisibility(View.VISIBLE);

        statusView.setText(R.string.aar_paused);
        statusView.setVisibility(View.VISIBLE);

        restartButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);

        recordButton.setImageResource(R.drawable.aar_ic_rec);
        playButton.setImageResource(R.drawable.aar_ic_play);

        waveView.release();
        if (waveUpdater != null) waveUpdater.resetStep();
        // Reset so the next recording starts at zero and the limit check in updateTimerText does
        // not fire during playback.
        recordedSeconds = 0;

        if (mediaRecorder != null && wasRecording) {
            try {
                // stop() throws RuntimeException when no audio was captured. The catch still lets
                // release() and the null assignment run.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }

        stopTimer();
    }

    // Animate upload button after recording stops
    private void animateUploadButton() {
        // Zooms the upload button in over 1000 ms, repeated 3 times, to point the user to it after
        // a recording ends.
        Techniques animationTechnique = Techniques.ZoomIn;
        YoYo.with(animationTechnique)
                .duration(1000).repeat(3)
                .interpolate(new AccelerateDecelerateInterpolator())
                .playOn(uploadButton);
    }

    /**
     * Always resets selectedAudioPath to the recording path. The name label is updated only if
     * that file exists, and otherwise keeps its previous text.
     */
    private void refreshFileName()
    {
        selectedAudioPath = AppConfig.externalStorageDir + "/awatar/audio.m4a";
        File recordedAudio = new File(selectedAudioPath);
        if (recordedAudio.exists()) {
            fileNameView.setText(recordedAudio.getName());
        }
    }

    /**
     * Unlike pauseRecording, it stops the recorder whenever one exists, without checking
     * isRecording. It also animates the upload button, points the upload back at the new
     * recording, and shows the gallery controls that toggleRecording hid.
     */
    private void stopRecording() {
        isRecording = false;
        animateUploadButton();

        if (!isFinishing())
            uploadButton.setVisibility(View.VISIBLE);

        statusView.setText(R.string.aar_paused);
        statusView.setVisibility(View.VISIBLE);

        restartButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);

        recordButton.setImageResource(R.drawable.aar_ic_rec);
        playButton.setImageResource(R.drawable.aar_ic_play);

        waveView.release();
        if (waveUpdater != null) waveUpdater.resetStep();
        recordedSeconds = 0;

        if (mediaRecorder != null) {
            // stop() right after start() throws a RuntimeException, as no data was captured.
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }

        stopTimer();

        // Change file name in UI
        refreshFileName();
        galleryButton.setVisibility(View.VISIBLE);
        fileNameView.setVisibility(View.VISIBLE);

    }

    /**
     * Always plays the fixed recording path, not selectedAudioPath. Any exception is only printed,
     * leaving the status and button as they were.
     */
    private void startPlayback() {
        try {
            pauseRecording();

            // A new player is created on every start. stopPlayback() stops and releases the
            // previous one.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(AppConfig.externalStorageDir + "/awatar/audio.m4a");
            // prepare() is synchronous, so a missing or unreadable file throws here before start()
            // and before any UI changes.
            mediaPlayer.prepare();
            mediaPlayer.start();

            waveUpdater = new StepEvaluator();
            waveView.linkTo(waveUpdater);

            // Posting defers setting the listener to a later pass of the UI thread's message
            // queue, after this method has returned.
            waveView.post(new Runnable() {
                @Override
                public void run() {
                    mediaPlayer.setOnCompletionListener(AudioRecorderActivity.this);
                }
            });

            timerView.setText("00:00:00");

            statusView.setText(R.string.aar_playing);
            statusView.setVisibility(View.VISIBLE);

            playButton.setImageResource(R.drawable.aar_ic_stop);

            // Reset together with the clock text so the first tick shows 1 second of playback.
            playedSeconds = 0;
            startTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called with no player, with a finished player or with a released one, because every
     * step tolerates a null waveUpdater or a failing player. It runs before every recording toggle
     * and on each pause or destroy.
     */
    private void stopPlayback() {
        statusView.setText("");
        statusView.setVisibility(View.INVISIBLE);
        playButton.setImageResource(R.drawable.aar_ic_play);
        waveView.release();
        if (waveUpdater != null) waveUpdater.resetStep();

        if (mediaPlayer != null) {
            // stop() throws IllegalStateException once the player has been released. It is
            // swallowed, so the repeated calls from onPause, onDestroy and toggleRecording do not
            // propagate it.
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
            }
        }

        stopTimer();
    }

    private boolean isPlaying() {
        try {
            // Returns false while recording even if a player exists. An IllegalStateException from
            // a released player is caught and also yields false.
            return mediaPlayer != null && mediaPlayer.isPlaying() && !isRecording;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Cancels any running timer first, so repeated calls never leave two timers ticking the clock.
     */
    private void startTimer() {
        stopTimer();

        progressTimer = new Timer();
        // The first tick runs immediately (delay 0) and then every 1000 ms, on the Timer's own
        // background thread.
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateTimerText();
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            // purge() removes the cancelled task from the timer's queue. The field is then set to
            // null so stopTimer can be called again safely.
            progressTimer.purge();
            progressTimer = null;
        }
    }

    /**
     * Hands each tick to the UI thread, because it changes views and may call stopRecording.
     */
    private void updateTimerText() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example with maxSeconds 300: the tick at 0 s sets the counter to 1, the tick at
                // 300 s raises it to 301, and the tick at 301 s sees 301 > 300 and stops. With the
                // default 0, recording stops on the second tick.
                if (recordedSeconds > maxSeconds) {
                    Toast.makeText(getApplicationContext(), "حداکثر زمان دکلمت 5 دقیقه هست", Toast.LENGTH_LONG).show();
                    stopRecording();
                } else {
                    if (isRecording) {
                        recordedSeconds += 1;
                        timerView.setText(RecorderHelper.formatTime(recordedSeconds));
                    } else if (isPlaying()) {
                        playedSeconds += 1;
                        timerView.setText(RecorderHelper.formatTime(playedSeconds));
                    }
                }
            }
        });
    }

    /**
     * Both theme branches differ only in the outer circle color. Tapping either the target or the
     * outer circle dismisses the overlay and opens the hashtag dialog. The overlay is not
     * cancelable, so the user must tap one of them.
     */
    private void showLabelTutorial() {

        final com.getkeepsafe.taptargetview.TapTarget target;
        com.getkeepsafe.taptargetview.TapTargetView.Listener listener;
        if (AppUtils.isLightTheme()) {
            target = com.getkeepsafe.taptargetview.TapTarget.forView(contentLayout, "",
                    "با برچسب گذاری روی هر دکلمه امکان جستجوری راحت تر و پیشرفته تر برای دکلمت فراهم میشه. این گزینه کاملا اختیاریه ومیتونی دکمه ارسال رو بدون پر کردن برچسب ها بفرستی و همچنین حداکثر 2 برچسب میتونی برای ما بذاری که هر بچسب حداکثر 20 کاراکتر طول داره ")
                    .outerCircleColor(R.color.green_theme)
                    .outerCircleAlpha(0.96f)
                    .textColor(R.color.White).descriptionTextColor(R.color.White).descriptionTextSize(14)
                    .textTypeface(MyApplication.getInstance().getTypeface(this))
                    .targetRadius(70).tintTarget(false).cancelable(false);
            listener = new com.getkeepsafe.taptargetview.TapTargetView.Listener() {

                @Override
                public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView showcaseView) {
                    super.onTargetClick(showcaseView);
                    showHashtagDialog(AppConfig.externalStorageDir + "/awatar/audio.m4a");
                    showcaseView.dismiss(true);
                }

                @Override
                public void onOuterCircleClick(com.getkeepsafe.taptargetview.TapTargetView showcaseView) {
                    super.onOuterCircleClick(showcaseView);
                    showHashtagDialog(AppConfig.externalStorageDir + "/awatar/audio.m4a");
                    showcaseView.dismiss(true);

                }
            };
        } else {
            target = com.getkeepsafe.taptargetview.TapTarget.forView(contentLayout, "",
                    "با برچسب گذاری روی هر دکلمه امکان جستجوری راحت تر و پیشرفته تر برای دکلمت فراهم میشه. این گزینه کاملا اختیاریه ومیتونی دکمه ارسال رو بدون پر کردن برچسب ها بفرستی و همچنین حداکثر 2 برچسب میتونی برای ما بذاری که هر بچسب حداکثر 20 کاراکتر طول داره ")
                    .outerCircleColor(R.color.BlueAwatar)
                    .outerCircleAlpha(0.96f)
                    .textColor(R.color.White).descriptionTextColor(R.color.White).descriptionTextSize(14)
                    .textTypeface(MyApplication.getInstance().getTypeface(this))
                    .targetRadius(70).tintTarget(false).cancelable(false);

            listener = new com.getkeepsafe.taptargetview.TapTargetView.Listener() {

                @Override
                public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView showcaseView) {
                    super.onTargetClick(showcaseView);
                    showHashtagDialog(AppConfig.externalStorageDir + "/awatar/audio.m4a");
                    showcaseView.dismiss(true);
                }

                @Override
                public void onOuterCircleClick(com.getkeepsafe.taptargetview.TapTargetView showcaseView) {
                    super.onOuterCircleClick(showcaseView);
                    showHashtagDialog(AppConfig.externalStorageDir + "/awatar/audio.m4a");
                    showcaseView.dismiss(true);
                }
            };

        }

        com.getkeepsafe.taptargetview.TapTargetView.showFor(this, target, listener);
        // Saved as soon as the overlay is shown, so the category dialog goes straight to the
        // hashtag dialog from then on.
        AppConfig.savePreference(AppConfig.labelGuideKey, AppConfig.yesFlag);
    }

    /**
     * Second step of the first-run guide, reached from the record tutorial's target click. Saving
     * gameGuideKey here stops onCreate from starting the guide again.
     */
    private void showUploadTutorial() {
        final com.getkeepsafe.taptargetview.TapTarget target;
        com.getkeepsafe.taptargetview.TapTargetView.Listener listener;
        if (AppUtils.isLightTheme()) {
            target = com.getkeepsafe.taptargetview.TapTarget.forView(uploadButton,
                    getResources().getString(R.string.game_help_title2),
                    getResources().getString(R.string.game_help_body2))
                    .outerCircleColor(R.color.green_theme).outerCircleAlpha(0.96f).targetCircleColor(R.color.White).titleTextSize(20)
                    .titleTextColor(R.color.White).descriptionTextColor(R.color.White).descriptionTextSize(15)
                    .textTypeface(MyApplication.getInstance().getTypeface(this)).targetRadius(60)
                    .tintTarget(false).cancelable(false);
            listener = new com.getkeepsafe.taptargetview.TapTargetView.Listener() {

                @Override
                public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView showcaseView) {
                    showcaseView.dismiss(true);
                }
            };
        } else {
            target = com.getkeepsafe.taptargetview.TapTarget.forView(uploadButton,
                    getResources().getString(R.string.game_help_title2),
                    getResources().getString(R.string.game_help_body2))
                    .outerCircleColor(R.color.BlueAwatar).outerCircleAlpha(0.96f).targetCircleColor(R.color.White).titleTextSize(20)
                    .titleTextColor(R.color.White).descriptionTextColor(R.color.White).descriptionTextSize(15)
                    .textTypeface(MyApplication.getInstance().getTypeface(this)).targetRadius(60)
                    .tintTarget(false).cancelable(false);

            listener = new com.getkeepsafe.taptargetview.TapTargetView.Listener() {

                @Override
                public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView showcaseView) {
                    showcaseView.dismiss(true);
                }
            };

        }
        com.getkeepsafe.taptargetview.TapTargetView.showFor(this, target, listener);
        AppConfig.savePreference(AppConfig.gameGuideKey,
                AppConfig.yesFlag);

    }

    /**
     * Runs only on API 23 and above, where microphone access is granted at runtime. With
     * permission already granted it toggles recording directly, and otherwise it asks, explains or
     * opens settings.
     */
    private void checkRecordPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) // Api 23 and above
        {
            try {
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), permissions[0]) !=
                        PackageManager.PERMISSION_GRANTED) {

                    // Should user be explained why permission needed?

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        showPermissionDialog("آواتار برای ضبط دکلمه نیاز به دسترسی میکروفون دارد");
                    } else // Does user have the permission question enabled in application's preferences
                    {
                        // onRequestPermissionsResult stores "false" after a denial. When the
                        // system offers no rationale after such a denial, the app's system
                        // settings page opens instead of another request.
                        if (AppConfig.getPreference("Permission_game").equals("false")) {
                            startActivityForResult(
                                    new Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:ir.evvovik.music.awatar")),
                                    1);
                        } else {
                            showPermissionDialog("آواتار برای ضبط دکلمه نیاز به دسترسی میکروفون دارد");
                        }

                    }

                } else // Permission granted
                {
                    // With the permission already held, this is the same toggle that
                    // onRequestPermissionsResult performs after a grant.
                    if (isRecording) {
                        stopRecording();

                    } else {
                        startRecording();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First step of the first-run guide, highlighting the record button. Its target click chains
     * to showUploadTutorial. Nothing is saved at this step, so leaving early shows the guide again
     * next time.
     */
    public void showRecordTutorial() {
        final com.getkeepsafe.taptargetview.TapTarget target;
        com.getkeepsafe.taptargetview.TapTargetView.Listener listener;
        if (AppUtils.isLightTheme()) {
            target = com.getkeepsafe.taptargetview.TapTarget.forView(recordButton,
                    getResources().getString(R.string.game_help_title1),
                    getResources().getString(R.string.game_help_body1))
                    .outerCircleColor(R.color.green_theme).outerCircleAlpha(0.96f).targetCircleColor(R.color.White).titleTextSize(20)
                    .titleTextColor(R.color.White).descriptionTextColor(R.color.White).descriptionTextSize(15)
                    .textTypeface(MyApplication.getInstance().getTypeface(this)).targetRadius(60)
                    .tintTarget(false).cancelable(false);

            listener = new com.getkeepsafe.taptargetview.TapTargetView.Listener() {

                @Override
                public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView showcaseView) {
                    showcaseView.dismiss(true);
                    showUploadTutorial();
                }
            };
        } else {
            target = com.getkeepsafe.taptargetview.TapTarget.forView(recordButton,
                    getResources().getString(R.string.game_help_title1),
                    getResources().getString(R.string.game_help_body1))
                    .outerCircleColor(R.color.BlueAwatar).outerCircleAlpha(0.96f).targetCircleColor(R.color.White).titleTextSize(20)
                    .titleTextColor(R.color.White).descriptionTextColor(R.color.White).descriptionTextSize(15)
                    .textTypeface(MyApplication.getInstance().getTypeface(this)).targetRadius(60)
                    .tintTarget(false).cancelable(false);

            listener = new com.getkeepsafe.taptargetview.TapTargetView.Listener() {

                @Override
                public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView showcaseView) {
                    showcaseView.dismiss(true);
                    showUploadTutorial();
                }
            };
        }

        com.getkeepsafe.taptargetview.TapTargetView.showFor(this, target, listener);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Retrieve the file picker result

        if ((requestCode == 777)) {

            // Only an OK result that carries an Intent is handled. A cancelled pick leaves the
            // current file and label unchanged.
            if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                try {
                    // Try getting file path
                    String selectedFilePath = data.getData().getPath();

                    // Does the URI path point to an existing file?
                    if (FileUtils.fileExists(selectedFilePath)) {
                        // Is file type accepted?
                        if (FileUtils.isAudioFile(selectedFilePath)) {
                            // The direct case, where the URI path is already a real file path.
                            // Files up to 10,500,000 bytes, about 10 MiB, are accepted, and larger
                            // ones are rejected with a toast.
                            File selectedAudio = new File(selectedFilePath);
                            // Show alert if file is selected but it is over acceptable range
                            if (selectedAudio.length() <= 10500000) {
                                MyApplication.getInstance().logSelectContentFirst("انتخاب فایل از گالری");
                                fileNameView.setText(selectedAudio.getName());
                                // From here on, the hashtag button uploads this file instead of
                                // the recording.
                                selectedAudioPath = selectedFilePath;
                            } else {
                                AppUtils.showToast(getApplicationContext(),
                                        getString(R.string.max_lenght_file),
                                        true);

                                // A rejected file points the upload back at the recording, and the
                                // return skips the super call below.
                                refreshFileName();

                                return;
                            }
                        } else {
                            // Ask user to choose an audio file
                            AppUtils.showToast(getApplicationContext(),
                                    getString(R.string.file_format),
                                    true);
                            refreshFileName();
                        }
                    } else {

                        // Fallback for URIs whose path is not a file on disk, such as content
                        // URIs. FileUtils.resolveFilePath turns the URI into a path, which then
                        // goes through the same type and size checks.
                        String filePath = FileUtils.resolveFilePath(
                                data.getData(),
                                this,
                                "Audio");

                        // Now,is file type accepted?
                        if (FileUtils.isAudioFile(filePath)) {
                            File selectedAudio = new File(filePath);

                            // Show alert if file is selected but it is over acceptable range
                            if (selectedAudio.length() <= 10500000) {
                                selectedAudioPath = filePath;

                                // With an empty file name, refreshFileName runs, and that also
                                // resets selectedAudioPath to the recording path set just above.
                                if (!selectedAudio.getName().equals("")) {
                                    fileNameView.setText(selectedAudio.getName());
                                } else
                                    refreshFileName();
                            } else {
                                AppUtils.showToast(getApplicationContext(),
                                        getString(R.string.max_lenght_file),
                                        true);
                                refreshFileName();
                                return;
                            }
                        } else {
                            // Ask user to choose an audio file
                            AppUtils.showToast(getApplicationContext(),
                                    getString(R.string.file_format),
                                    true);

                            refreshFileName();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure ends here with a file_not_found toast, for example a null data
                    // URI or a null resolved path. The previous selection stays in place.
                    AppUtils.showToast(getApplicationContext(),
                            getString(R.string.file_not_found),
                            true);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called when playback reaches the end, through the listener set in startPlayback.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it changes is in place before the layout is
        // inflated.
        ThemeHelper.applySavedTheme(this);
        setContentView(R.layout.aar_activity_audio_recorderr_layout);


        // Resets the static path, so a file picked on an earlier screen is not uploaded by this
        // one.
        selectedAudioPath = AppConfig.externalStorageDir + "/awatar/audio.m4a";

        MyApplication.getInstance().logSelectContentFirst("مشاهده صفحه دکلمه مسابقه");

        // onSaveInstanceState writes only filePath, color and second. After a restore, source,
        // channel and sampleRate are null, and autoStart and keepDisplayOn are false.
        if (savedInstanceState != null) {
            initialFilePath = savedInstanceState.getString("filePath");

            recordSource = (AudioSource) savedInstanceState.getSerializable("source");
            recordChannel = (ChannelConfig) savedInstanceState.getSerializable("channel");
            recordSampleRate = (SampleRate) savedInstanceState.getSerializable("sampleRate");

            color = savedInstanceState.getInt("color");
            maxSeconds = savedInstanceState.getInt("second", 0);
            autoStart = savedInstanceState.getBoolean("autoStart", DEFAULT_AUTO_START);
            keepDisplayOn = savedInstanceState.getBoolean("keepDisplayOn", false);

        } else {
            initialFilePath = getIntent().getStringExtra("filePath");

            recordSource = (AudioSource) getIntent().getSerializableExtra("source");
            recordChannel = (ChannelConfig) getIntent().getSerializableExtra("channel");
            recordSampleRate = (SampleRate) getIntent().getSerializableExtra("sampleRate");

            color = getIntent().getIntExtra("color", DEFAULT_COLOR);
            maxSeconds = getIntent().getIntExtra("second", 0);
            autoStart = getIntent().getBooleanExtra("autoStart", DEFAULT_AUTO_START);
            keepDisplayOn = getIntent().getBooleanExtra(
                    "keepDisplayOn",
                    false);
        }

        galleryButton = (Button) findViewById(R.id.btn_gallery);
        fileNameView = (TextView) findViewById(R.id.txt_file_name);

        // The label shows the recording's name only when a recording already exists from before.
        final File recordedAudio = new File(selectedAudioPath);
        if (recordedAudio.exists()) {
            fileNameView.setText(recordedAudio.getName());
        }

        if (keepDisplayOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        int waveColor;

        // The wave color follows the theme and is darkened for the visualization background. The
        // content layout background is instead darkened from the color extra.
        if (AppUtils.isLightTheme()) {
            waveColor = ResourcesCompat.getColor(getResources(),
                    R.color.green_theme,
                    null);
        } else {
            waveColor = ResourcesCompat.getColor(getResources(),
                    R.color.BlueAwatar,
                    null);
        }

        com.cleveroad.audiovisualization.GLAudioVisualizationView.Builder options = new com.cleveroad.audiovisualization.GLAudioVisualizationView
                .Builder(this)
                .setLayersCount(1).setWavesCount(6).setWavesHeight(R.dimen.aar_wave_height)
                .setWavesFooterHeight(R.dimen.aar_footer_height).setBubblesPerLayer(20)
                .setBubblesSize(R.dimen.aar_bubble_size).setBubblesRandomizeSize(true)
                .setBackgroundColor(RecorderHelper.darken(waveColor))
                .setLayerColors(new int[]{waveColor});

        waveView = options.build();

        contentLayout = (RelativeLayout) findViewById(R.id.content);

        statusView = (TextView) findViewById(R.id.status);
        timerView = (TextView) findViewById(R.id.timer);

        restartButton = (ImageButton) findViewById(R.id.restart);
        recordButton = (ImageButton) findViewById(R.id.record);
        playButton = (ImageButton) findViewById(R.id.play);
        cancelButton = (ImageButton) findViewById(R.id.cancel);
        uploadButton = (ImageButton) findViewById(R.id.upload);

        contentLayout.setBackgroundColor(RecorderHelper.darken(color));
        // Index 0 puts the visualization beneath the layout's other children, so the buttons and
        // clock are drawn over it.
        contentLayout.addView(waveView, 0);

        uploadButton.setImageResource(R.drawable.ic_cloud_upload_black_24dp);

        // On a light color, the status text, clock and the three main buttons are tinted black to
        // stay readable.
        if (RecorderHelper.isLight(color)) {
            Drawable clearDrawable = ContextCompat.getDrawable(this, R.drawable.aar_ic_clear);
            Drawable checkDrawable = ContextCompat.getDrawable(this, R.drawable.aar_ic_check);

            clearDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            checkDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

            statusView.setTextColor(Color.BLACK);
            timerView.setTextColor(Color.BLACK);
            restartButton.setColorFilter(Color.BLACK);
            recordButton.setColorFilter(Color.BLACK);
            playButton.setColorFilter(Color.BLACK);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing triggers onPause and onDestroy, and both call restartRecording, which
                // stops any active recording or playback.
                finish();
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploadPrompt();
            }
        });

        // The guide starts only until showUploadTutorial has saved gameGuideKey.
        if (!AppConfig.getPreference(AppConfig.gameGuideKey)
                .equals(AppConfig.yesFlag))
            showRecordTutorial();

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAudioPicker();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Stops recording or playback before the activity goes away, then reports RESULT_CANCELED
        // to whichever activity started this one.
        restartRecording(null);
        setResult(Activity.RESULT_CANCELED);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the screen always ends recording or playback, and a running recording is
        // finalized through stopRecording.
        restartRecording(null);

        MyApplication.getInstance().logSelectContentFirst("از صفحه مسابقه خارج شد");
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate has set up the views, so toggleRecording can use them. The
        // isRecording check prevents a second start.
        if (autoStart && !isRecording) {
            toggleRecording(null);
        }
    }

    //  This callback is called after user responds to the permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // this.requestCode is needed because the parameter of the same name shadows the field.
        if (requestCode == this.requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                MyApplication.getInstance().logSelectContentFirst("دسترسی میکروفون داده شد");
                // Permission was granted, toggle recording
                if (isRecording) {
                    stopRecording();

                } else {
                    startRecording();

                }

            } else {
                // Permission was denied

                MyApplication.getInstance().logSelectContentFirst("دسترسی میکروفون داده نشد");
                // Remembered so that checkRecordPermission opens the settings page the next time
                // the system gives no rationale.
                AppConfig.savePreference("Permission_game", "false");

            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Any exception from the visualization's resume is swallowed, so resuming the screen
            // cannot crash here.
            waveView.onResume();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only these three keys are written. onCreate reads the others with their defaults.
        outState.putString("filePath", initialFilePath);
        outState.putInt("color", color);
        outState.putInt("second", maxSeconds);

        super.onSaveInstanceState(outState);
    }

    // Reset recording state when cancel button clicked
    public void restartRecording(View v) {
        // Exactly one branch runs: stop a recording, stop playback, or, when idle, link a fresh
        // StepEvaluator and release the view at once.
        if (isRecording) {
            stopRecording();
        } else if (isPlaying()) {
            stopPlayback();
        } else {
            // TODO remove old file
            waveUpdater = new StepEvaluator();
            waveView.linkTo(waveUpdater);

            waveView.release();
            if (waveUpdater != null) waveUpdater.resetStep();
        }

        statusView.setVisibility(View.INVISIBLE);
        recordButton.setImageResource(R.drawable.aar_ic_rec);
        timerView.setText("00:00:00");

        // Both counters and the clock return to zero whatever branch ran above.
        recordedSeconds = 0;
        playedSeconds = 0;
    }

    public void togglePlaying(View v) {
        // Pauses synchronously, so any recording is released before the delayed task checks for
        // the file.
        pauseRecording(); // Stop recording if it is recording
        RecorderHelper.runDelayed(100, new Runnable() {
            @Override
            public void run() {
                // Checks only the fixed recording path. Without a recording there, a toast appears
                // and nothing plays, even if a gallery file is selected.
                File recordedAudio = new File(AppConfig.externalStorageDir + "/awatar/audio.m4a");
                if (recordedAudio.exists()) {
                    if (isPlaying()) {
                        stopPlayback();
                    } else {
                        startPlayback();
                    }
                } else {
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.voice_not_exist), false);
                }

            }
        });
    }

    public void toggleRecording(View v) {
        // Stopping playback first makes sure the player and recorder are never active together.
        stopPlayback();

        // Toggle recording after a short delay
        RecorderHelper.runDelayed(100, new Runnable() {
            @Override
            public void run() {

                // Below API 23 the manifest grants the microphone at install, so the toggle runs
                // directly without a permission check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkRecordPermission();
                } else {

                    if (isRecording) {
                        stopRecording();

                    } else {
                        startRecording();

                    }
                }
            }
        });
        // Hidden at once, before the delayed toggle runs. Only stopRecording shows them again, so
        // a pause or a denied permission leaves them hidden.
        galleryButton.setVisibility(View.GONE);
        fileNameView.setVisibility(View.GONE);
    }
}
