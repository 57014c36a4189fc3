/*
 * Exercises downloads through the app's Fetch instance. Downloads are started from a song list's
 * row menu, from MusicDownloader, or by the schedule alarm receiver, and are then checked through
 * downloads() and through the single row of BatchesActivity. A test that needs a download to stay
 * in progress holds the server's data monitor, during which the server answers no download, and
 * releases it to let the download complete. Storage permissions and the external storage directory
 * are set before each test. Finished files are compared byte for byte with what the download's URL
 * serves.
 */
package ir.evvovik.music.awatar.DrawerMenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import ir.evvovik.music.awatar.DrawerMenu.Download.BatchesActivity;
import ir.evvovik.music.awatar.List.ListActivity;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Reciver.AlarmManagerBroadcastReceiver;
import ir.evvovik.music.awatar.Reciver.SongService;
import ir.evvovik.music.awatar.TestSupport;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppState;
import ir.evvovik.music.awatar.Utility.MusicDownloader;
import ir.evvovik.music.awatar.app.MyApplication;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DownloadsTest extends TestSupport {
    /** آسمان: a premium song with a price, so only a subscriber or a buyer may download it. */
    private static final int SONG = 108;

    @Before
    public void allowStorage() {
        // Both storage permissions are granted so downloads and the screens can write and read
        // files under AppConfig's folders.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // AppConfig's folders keep the storage of the process's first test; the screens look there too.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppConfig.externalStorageDir));
    }

    /**
     * Fetch hands its downloads to a callback that adds them to a fresh list; callers read it
     * inside waitUntil or right after a wait has seen the expected state.
     */
    private static List<Download> downloads() {
        List<Download> all = new ArrayList<>();
        MyApplication.getInstance().getFetch().getDownloads(all::addAll);
        return all;
    }

    /**
     * Waits until the batches list has laid out exactly one child; each test starts a single
     * download, so that child is its row.
     */
    private static View onlyRow(BatchesActivity activity) {
        RecyclerView list = activity.findViewById(R.id.show_batches_list);
        waitUntil(() -> list.getChildCount() == 1);
        return list.getChildAt(0);
    }

    /**
     * Gives the resource id the play/pause drawable was created from, which tells the pause icon
     * (running) from the play icon (paused).
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.play_pause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void premiumDownloadIsSavedShownCompletePlayedAndDeleted() throws Exception {
        // The id returned by server.subscribe is stored as UserId and the premium flag is set
        // locally, so both the app and the server allow the paid song.
        AppConfig.savePreference("UserId", server.subscribe("09121112233"));
        AppConfig.savePreference(AppConfig.premiumKey, "true");

        // From the menu of the song's row in its category's list.
        ListActivity songs = Robolectric.buildActivity(ListActivity.class, new Intent(app, ListActivity.class).putExtra("Tag", "")
                .putExtra("Type", 2).putExtra("Id", 12).putExtra("Order", 0).putExtra("stringType", "موزیک").putExtra("iscoustom", true)).setup().get();
        RecyclerView list = songs.findViewById(R.id.gmaill_list);
        waitUntil(() -> withText(list, "آسمان") != null);
        View song = withText(list, "آسمان");
        while (song.getParent() != list) song = (View) song.getParent();
        song.findViewById(R.id.iv_more).performClick();
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        ListView menu = (ListView) find(shadowOf(app).getLatestPopupWindow().getContentView(), view -> view instanceof ListView);
        // The item at position 1 of the row's popup menu starts the download.
        menu.performItemClick(null, 1, 1);
        waitUntil(() -> downloads().size() == 1 && downloads().get(0).getStatus() == Status.COMPLETED);
        // The file is named after the song title under musicFolderPath, and Fetch's record must
        // point at exactly that path.
        File file = new File(AppConfig.musicFolderPath + "آسمان.mp3");
        assertEquals(file.getPath(), downloads().get(0).getFile());
        assertArrayEquals(read(downloads().get(0).getUrl()), Files.readAllBytes(file.toPath()));

        BatchesActivity activity = Robolectric.buildActivity(BatchesActivity.class).setup().get();
        View row = onlyRow(activity);
        assertEquals("آسمان", ((TextView) row.findViewById(R.id.name)).getText().toString().trim());
        assertEquals("100%", ((TextView) row.findViewById(R.id.darsad)).getText().toString());
        row.findViewById(R.id.play_pause).performClick();
        // Playing a finished row starts SongService and queues the local file path, not the remote
        // URL, as the first pending item.
        assertEquals(SongService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(file.getPath(), AppState.pendingItems.get(0).getUrl());

        activity.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper after the delete is confirmed lets the removal finish before the
        // list and the file are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(downloads().isEmpty());
        assertFalse(file.exists());
    }

    @Test
    public void pauseAndResumeChangeTheStatusAndTheDownloadGoesOn() throws Exception {
        BatchesActivity activity;
        View row;
        // While the test holds the server's data, the server answers no download.
        synchronized (server.data) {
            // Video 201 starts and reaches DOWNLOADING, but it cannot finish while the lock is
            // held.
            new MusicDownloader().downloadVideo(201, app, "کلیپ", "video201.mp4");
            waitUntil(() -> downloads().size() == 1 && downloads().get(0).getStatus() == Status.DOWNLOADING);
            activity = Robolectric.buildActivity(BatchesActivity.class).setup().get();
            row = onlyRow(activity);
            assertEquals(R.drawable.ic_pause_black_24dp99, icon(row));
            row.findViewById(R.id.play_pause).performClick();
            // The row is fetched again on each poll because the list may rebind it once the status
            // changes to paused.
            waitUntil(() -> icon(onlyRow(activity)) == R.drawable.ic_play_arrow_black_24dp);
            assertEquals(Status.PAUSED, downloads().get(0).getStatus());
        }
        // With the lock released, clicking play resumes the download, which completes into
        // videoFolderPath under the display name plus .mp4.
        onlyRow(activity).findViewById(R.id.play_pause).performClick();
        waitUntil(() -> downloads().get(0).getStatus() == Status.COMPLETED);
        File file = new File(AppConfig.videoFolderPath + "کلیپ.mp4");
        assertArrayEquals(read(downloads().get(0).getUrl()), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void theScheduleEndAlarmPausesTheDownloadsAndTheStartAlarmResumesThem() {
        AlarmManagerBroadcastReceiver schedule = new AlarmManagerBroadcastReceiver();
        synchronized (server.data) {
            new MusicDownloader().downloadVideo(202, app, "کنسرت", "video202.mp4");
            waitUntil(() -> downloads().size() == 1 && downloads().get(0).getStatus() == Status.DOWNLOADING);
            // An intent with type 2 pauses the running download; it is checked without a wait, so
            // the pause takes effect before onReceive returns.
            schedule.onReceive(app, new Intent().putExtra("type", 2));
            assertEquals(Status.PAUSED, downloads().get(0).getStatus());
        }
        // Type 1 resumes it, and outside the lock it runs to completion.
        schedule.onReceive(app, new Intent().putExtra("type", 1));
        waitUntil(() -> downloads().get(0).getStatus() == Status.COMPLETED);
    }

    @Test
    public void aSongTheUserHasNotBoughtIsNotDownloaded() {
        logIn("09121112244", "test");
        // The logged-in user has not bought the song, so downloadTrack shows buyFileMessage, adds
        // nothing to Fetch and never asks the server for the file.
        MusicDownloader.downloadTrack(SONG, app);
        waitUntil(() -> AppConfig.buyFileMessage.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(downloads().isEmpty());
        assertEquals(0, server.count("dl"));
    }

    @Test
    public void pauseAllShowsAtFirstAndPlayAllAfterIt() {
        BatchesActivity activity = Robolectric.buildActivity(BatchesActivity.class).setup().get();
        View play = activity.findViewById(R.id.all_play), pause = activity.findViewById(R.id.all_pause);
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        // With no download present, the pause-all button is shown first, and clicking it swaps its
        // visibility with play-all.
        pause.performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, pause.getVisibility());
    }

    @Test
    public void aScreenInTheBackgroundHearsNoDownloadEventsAndReloadsWhenBack() {
        new MusicDownloader().downloadVideo(201, app, "کلیپ", "video201.mp4");
        waitUntil(() -> downloads().size() == 1 && downloads().get(0).getStatus() == Status.COMPLETED);
        ActivityController<BatchesActivity> screen = Robolectric.buildActivity(BatchesActivity.class).setup();
        onlyRow(screen.get());
        RecyclerView list = screen.get().findViewById(R.id.show_batches_list);

        // While the screen is paused it ignores the deletion events even after the looper is
        // idled, so its adapter still holds the row until resume reloads from Fetch.
        screen.pause();
        MyApplication.getInstance().getFetch().deleteAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        screen.resume();
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
