/*
 * Robolectric tests for the competition tab of MainActivity, the sign-up and rules dialogs that
 * lead into AudioRecorderActivity, the upload dialog chain and the guide screen. The helpers build
 * that path in steps: openGameTab stores the competition response through ObjectKeys before
 * MainActivity starts, openRecorder adds a logged-in user who accepted the rules and follows the
 * start row's intent into the recorder, and send walks the upload dialogs and returns the toast
 * that answers. Several dialogs stack on one another, so views are looked up through inDialog.
 * List rows go through row because a RecyclerView binds a position only after it has been laid
 * out.
 */
package ir.evvovik.music.awatar.Game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.evvovik.music.awatar.DrawerMenu.GameHelper;
import ir.evvovik.music.awatar.Game.Recorder.AudioRecorderActivity;
import ir.evvovik.music.awatar.Game.a.GameMenuAdapter;
import ir.evvovik.music.awatar.List.ListActivity;
import ir.evvovik.music.awatar.MainPage.MainActivity;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Reciver.SongService;
import ir.evvovik.music.awatar.TestSupport;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppState;
import ir.evvovik.music.awatar.prefs.ObjectKeys;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.Data;

public class GameTest extends TestSupport {

    @Before
    public void skipTheGuides() {
        // Both guide flags are set to the yes value before every test.
        AppConfig.savePreference(AppConfig.gameGuideKey, AppConfig.yesFlag);
        AppConfig.savePreference(AppConfig.labelGuideKey, AppConfig.yesFlag);
    }

    /** The view with this id in the newest showing dialog that has one. */
    private static View inDialog(int id) {
        // Dismissed dialogs stay in this list, so the newest-first walk below skips those not
        // showing, and null means no showing dialog has the id.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View view = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (view != null) return view;
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // The holder stays null until the position is laid out, so the test scrolls to it and then
        // waits.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The main screen on the game tab, with the competition answer stored as Intro stores it. */
    private MainActivity openGameTab() throws Exception {
        // Storing the game object first lets MainActivity fill the tab without a refresh; the
        // refresh test skips this and starts with no adapter.
        new ObjectKeys().setGameObject(get("GetFirstPageCompetition"));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A signed-up user who has accepted the rules starts the game: the recorder as the start row opens it. */
    private ActivityController<AudioRecorderActivity> openRecorder() throws Exception {
        logIn("09127654321", "nava");
        // With the rules already accepted and a name and gender stored, the start row skips
        // straight to the recorder.
        AppConfig.savePreference(AppConfig.rulesVerifiedKey, AppConfig.yesValue);
        AppConfig.savePreference("Name_reg", "nava");
        AppConfig.savePreference("Gender_reg", "1");
        MainActivity main = openGameTab();
        row(main.findViewById(R.id.li_game), 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The recorder is started with 299 in its second extra.
        assertEquals(299, intent.getIntExtra("second", 0));
        // Granted before the recorder is built, so recording can start without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Returns the controller rather than the activity; callers take the activity with get().
        return Robolectric.buildActivity(AudioRecorderActivity.class, intent).setup();
    }

    /** Upload button, a style, two labels, send; returns the toast that answers. */
    private String send(AudioRecorderActivity recorder, int style) {
        // Clearing earlier toasts lets the wait below see only the answer to this upload.
        ShadowToast.reset();
        // The style is a spinner position, and position 0 is the placeholder, which counts as no
        // style.
        recorder.findViewById(R.id.upload).performClick();
        ((Spinner) inDialog(R.id.spinner)).setSelection(style);
        inDialog(R.id.btn_verify_upload_voice).performClick();
        ((EditText) inDialog(R.id.et_hashtag1)).setText("پاییز");
        ((EditText) inDialog(R.id.et_hashtag2)).setText("باران");
        inDialog(R.id.btn_hashtag).performClick();
        // The upload completes asynchronously, and the toast is its only visible result.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void refreshFillsTheTabAndTheFirstBoxPlaysInSongService() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.li_game);
        // No game object is stored yet, so the list starts without an adapter.
        assertNull(list.getAdapter());

        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(get("GetFirstPageCompetition"), new ObjectKeys().getGameObject());
        // The response gives four sections; row 1 is the chosen-recitations section.
        assertEquals(4, list.getAdapter().getItemCount());
        View chosen = row(list, 1);
        assertEquals("دکلمه‌های برگزیده", ((TextView) chosen.findViewById(R.id.title)).getText().toString());

        RecyclerView strip = chosen.findViewById(R.id.li);
        // Waits for at least two boxes because the second one is tapped.
        waitUntil(() -> strip.getChildCount() > 1);
        String title = ((TextView) strip.getChildAt(1).findViewById(R.id.title_category)).getText().toString();
        strip.getChildAt(1).performClick();
        assertEquals(1, AppState.loadCount);
        // The whole strip of six is queued with one load, and the tapped box keeps its own index 1
        // in the queue.
        assertEquals(6, AppState.pendingItems.size());
        assertEquals(title, AppState.pendingItems.get(1).getTitle());
        // Playback goes to SongService, not to an activity.
        assertEquals(SongService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // a middle box opens its item's content
        RecyclerView newest = row(list, 2).findViewById(R.id.li);
        waitUntil(() -> newest.getChildCount() > 0);
        newest.getChildAt(0).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // A box in this section opens its content as a VIEW on the server's dl/ path.
        assertTrue(open.getDataString().startsWith(server.baseUrl() + "dl/"));
    }

    @Test
    public void aStyleCategoryOpensListActivityOnIt() throws Exception {
        MainActivity main = openGameTab();
        // Row 3 is the style-categories section.
        RecyclerView categories = row(main.findViewById(R.id.li_game), 3).findViewById(R.id.li);
        waitUntil(() -> categories.getChildCount() > 0);
        categories.getChildAt(0).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());
        // The first category's intent carries id 81, its name and the iscoustom flag.
        assertEquals(81, intent.getIntExtra("Id", 0));
        assertEquals("شعر نو", intent.getStringExtra("stringType"));
        assertTrue(intent.getBooleanExtra("iscoustom", false));
    }

    @Test
    public void freeSignUpWithANumberInPersianDigitsStoresTheUserAndOpensTheRecorder() throws Exception {
        MainActivity main = openGameTab();
        // With no stored user the start row opens the phone dialog instead of the recorder.
        row(main.findViewById(R.id.li_game), 0).performClick();
        ((EditText) inDialog(R.id.et_phone)).setText("۰۹۱۲۱۲۳۴۵۶۷");
        inDialog(R.id.btn_get_phone).performClick();

        waitUntil(() -> inDialog(R.id.et_username) != null);
        ((EditText) inDialog(R.id.et_username)).setText("رها");
        ((RadioButton) inDialog(R.id.radio_female)).setChecked(true);
        inDialog(R.id.btn_get_code).performClick();

        waitUntil(() -> inDialog(R.id.verificationCodeEditText) != null);
        ((EditText) inDialog(R.id.verificationCodeEditText)).setText(server.codeFor("09121234567"));
        inDialog(R.id.btn_code).performClick();
        // a new user is shown the rules first
        waitUntil(() -> inDialog(R.id.btn_verify_rules) != null);
        inDialog(R.id.btn_verify_rules).performClick();

        // The recorder starts only after the rules request returns, so the test waits for a
        // started activity rather than for a dialog.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(server.data.userByMobile("09121234567").acceptedRules);
        assertEquals(server.data.userByMobile("09121234567").id, AppConfig.getPreference("UserId"));
        assertEquals("رها", AppConfig.getPreference("Name_reg"));
        // Choosing the female button stores gender "0".
        assertEquals("0", AppConfig.getPreference("Gender_reg"));
        assertEquals(AudioRecorderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acceptingTheRulesIsSentToTheServerAndOpensTheRecorder() throws Exception {
        String userId = logIn("09127654321", "nava");
        MainActivity main = openGameTab();
        // Stored after the login and the tab have opened, so this value is the one the start row
        // reads when it decides to show the rules.
        AppConfig.savePreference(AppConfig.rulesVerifiedKey, AppConfig.noValue);

        row(main.findViewById(R.id.li_game), 0).performClick();
        inDialog(R.id.btn_verify_rules).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(server.data.user(userId).acceptedRules);
        assertEquals(AppConfig.yesValue, AppConfig.getPreference(AppConfig.rulesVerifiedKey));
        assertEquals(AudioRecorderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecordingIsSentWithItsStyleAndLabels() throws Exception {
        AudioRecorderActivity recorder = openRecorder().get();
        // The first tap starts recording; the 200 ms idle runs the delayed start and the status
        // update.
        recorder.findViewById(R.id.record).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(app.getString(R.string.aar_recording), text(recorder, R.id.status));
        // what the (shadowed) MediaRecorder would have written
        byte[] voice = "recorded voice".getBytes(StandardCharsets.UTF_8);
        // Written between the two taps so the file exists when recording stops.
        Files.write(new File(AppConfig.externalStorageDir + "/awatar/audio.m4a").toPath(), voice);
        recorder.findViewById(R.id.record).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The second tap stops recording and shows the file name.
        assertEquals("audio.m4a", text(recorder, R.id.txt_file_name));

        // the list starts on its placeholder, which is no style
        recorder.findViewById(R.id.upload).performClick();
        // Pressed without choosing a style, so the dialog refuses with its error.
        inDialog(R.id.btn_verify_upload_voice).performClick();
        assertEquals("لطفا یک سبک انتخاب کن", ((TextView) inDialog(R.id.txt_error)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();

        // Spinner position 9 is sent as the style name checked below and stored as category 84.
        assertEquals(app.getString(R.string.upload_success), send(recorder, 9));
        JSONObject sent = server.records("InsertCompInfo").get(0);
        assertEquals("حماسی", sent.getString("Category"));
        // Each label gets a leading # and they are joined in entry order.
        assertEquals("#پاییز#باران", sent.getString("Label"));
        assertEquals("nava", sent.getString("Name"));
        Data.Media saved = server.data.media.get(server.data.media.size() - 1);
        assertArrayEquals(voice, saved.bytes);
        assertEquals(84, saved.category);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The success dialog names the id of the newly stored media.
        assertTrue(message.getText().toString().contains(String.valueOf(saved.id)));
    }

    @Test
    public void aPickedFileWithinTheLimitIsSentAndEachStatusShowsItsMessage() throws Exception {
        AudioRecorderActivity recorder = openRecorder().get();
        File big = new File(AppConfig.externalStorageDir, "big.mp3");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // The length is set without writing content, enough to push it over the size limit.
            file.setLength(10500001);
        }
        File poem = new File(AppConfig.externalStorageDir, "poem.mp3");
        Files.write(poem.toPath(), "picked poem".getBytes(StandardCharsets.UTF_8));

        recorder.findViewById(R.id.btn_gallery).performClick();
        Intent picker = shadowOf(recorder).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // receiveResult delivers the picked file to onActivityResult just as the chooser would.
        shadowOf(recorder).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        assertEquals(app.getString(R.string.max_lenght_file), ShadowToast.getTextOfLatestToast());
        shadowOf(recorder).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(poem)));
        assertEquals("poem.mp3", text(recorder, R.id.txt_file_name));

        server.data.maxUploads = 0;
        // When the upload limit is reached the file is still sent, Base64-encoded, and the answer
        // becomes max_upload.
        assertEquals(app.getString(R.string.max_upload), send(recorder, 1));
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(poem.toPath())),
                server.records("InsertCompInfo").get(0).getString("File"));
        server.data.maxUploads = 5;
        String userId = AppConfig.getPreference("UserId");
        // A user id the server does not know makes the send fail with problem_conn; the real id
        // goes back right after.
        AppConfig.savePreference("UserId", "999");
        assertEquals(app.getString(R.string.problem_conn), send(recorder, 1));
        AppConfig.savePreference("UserId", userId);
        // The server now answers Status 3, which the app shows as please_payment.
        server.on("api/Service/InsertCompInfo", body -> new JSONObject().put("Status", 3));
        assertEquals(app.getString(R.string.please_payment), send(recorder, 1));
    }

    @Test
    public void theGuideScreenClosesWithItsBackButton() {
        GameHelper guide = Robolectric.buildActivity(GameHelper.class).setup().get();
        guide.findViewById(R.id.image_back).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aSectionRowReboundForAnotherSectionKeepsOneSpacingAndItsMoreButton() throws Exception {
        MainActivity main = openGameTab();
        RecyclerView list = main.findViewById(R.id.li_game);
        View styles = row(list, 3);
        RecyclerView categories = styles.findViewById(R.id.li);
        waitUntil(() -> categories.getChildCount() > 0);
        // a long press on a style category, which sets no click listener
        categories.getChildAt(0).performLongClick();
        assertEquals(View.GONE, styles.findViewById(R.id.more).getVisibility());

        // the style section's holder recycled for the chosen recitations
        RecyclerView.ViewHolder holder = list.getChildViewHolder(styles);
        ((GameMenuAdapter) list.getAdapter()).onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, styles.findViewById(R.id.more).getVisibility());
        assertEquals(1, categories.getItemDecorationCount());
    }

    @Test
    public void playTappedAsTheRecordingStartsStopsAndReleasesTheRecorder() throws Exception {
        AudioRecorderActivity recorder = openRecorder().get();
        // A file from an earlier take is already on disk when recording starts.
        Files.write(new File(AppConfig.externalStorageDir + "/awatar/audio.m4a").toPath(),
                "an earlier take".getBytes(StandardCharsets.UTF_8));
        // A one-slot array lets the lambda below record the recorder it finds.
        MediaRecorder[] started = new MediaRecorder[1];
        recorder.findViewById(R.id.record).performClick();
        // runs after the recording starts and before the play tap's delayed check, both 100 ms on
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> started[0] = ReflectionHelpers.getField(recorder, "mediaRecorder"), 100);
        recorder.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The recorder taken at 100 ms ends released, so the play tap stopped and freed it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(started[0]).getState());
    }
}
