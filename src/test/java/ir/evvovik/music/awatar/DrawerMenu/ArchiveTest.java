/*
 * Robolectric tests of the Archive screen using real files in the emulated external storage. Each
 * test writes song or video files whose content is their own name, opens Archive, waits for its
 * RecyclerViews to fill, and drives rows with clicks and long clicks. They cover playing a song,
 * copying a selection through the folder chooser, select-all beyond the drawn rows, copies blocked
 * by a folder with the target name, tick state on reused rows, and copying a file into its own
 * folder.
 */
package ir.evvovik.music.awatar.DrawerMenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.Archive;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.TestSupport;
import ir.evvovik.music.awatar.Reciver.SongService;
import ir.evvovik.music.awatar.Utility.AppState;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

public class ArchiveTest extends TestSupport {
    /**
     * Set in allowStorage before every test to the storage root's awatar/music folder.
     */
    private File music;

    @Before
    public void allowStorage() {
        // Both permissions are granted before any test builds Archive, so the screen finds storage
        // access allowed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        music = new File(Environment.getExternalStorageDirectory(), "awatar/music");
        music.mkdirs();
    }

    /** A song file in the music folder, with the tags the metadata reader finds in it. */
    private File song(String name, String title) throws Exception {
        File file = new File(music, name);
        // The file's bytes are its own name, so a later comparison can tell whether a copy or an
        // overwrite changed it.
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        // The bytes are not real audio, so Robolectric's metadata reader is told which title and
        // artist to return for this exact path.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "هنرمند");
        return file;
    }

    private static RecyclerView musicList(Archive activity, int files) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_archive);
        // Requires exactly the expected number of items but only one drawn row, since a long list
        // does not draw every item.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == files && list.getChildCount() > 0);
        return list;
    }

    private static View row(RecyclerView list, String title) {
        // Finds the row by its shown title and returns its archive_wraper view, the one the tests
        // click.
        return child(list, R.id.archive_name, title).findViewById(R.id.archive_wraper);
    }

    @Test
    public void listsASongOfTheMusicFolderAndPlaysIt() throws Exception {
        File file = song("a.mp3", "باران");
        Archive activity = Robolectric.buildActivity(Archive.class).setup().get();
        RecyclerView list = musicList(activity, 1);
        assertEquals("هنرمند", ((TextView) list.getChildAt(0).findViewById(R.id.archive_artist)).getText().toString());

        row(list, "باران").performClick();
        // Tapping a row must start SongService and leave the tapped song as the current queue
        // entry, with its file path as the url.
        assertEquals(SongService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(file.getPath(), AppState.pendingItems.get(AppState.loadCount).getUrl());
        assertEquals("باران", AppState.pendingItems.get(AppState.loadCount).getTitle());
    }

    @Test
    public void copyPutsOnlyTheSelectedSongInThePickedFolderUnderItsName() throws Exception {
        File a = song("a.mp3", "A");
        song("ba.mp3", "B");
        File picked = new File(Environment.getExternalStorageDirectory(), "picked");
        picked.mkdirs();
        Archive activity = Robolectric.buildActivity(Archive.class).setup().get();
        // The long click selects the row, and copyTo then copies the selection.
        row(musicList(activity, 2), "A").performLongClick();

        copyTo(activity, "picked");

        // Exactly one file arrives. ba.mp3, whose name ends in "a.mp3", must stay behind, and the
        // copy keeps the name a.mp3.
        assertArrayEquals(new String[]{"a.mp3"}, picked.list());
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(picked, "a.mp3").toPath()));
        // The source still exists afterwards, so copying does not move the file.
        assertTrue(a.exists());
    }

    @Test
    public void selectAllWithMoreSongsThanRowsDrawnChecksTheRows() throws Exception {
        for (int i = 0; i < 30; i++) song("s" + i + ".mp3", "t" + i);
        Archive activity = Robolectric.buildActivity(Archive.class).setup().get();
        RecyclerView list = musicList(activity, 30);
        // Confirms the list is longer than what is drawn, which is the case under test.
        assertTrue(list.getChildCount() < 30);
        // One row is selected by a long click first, as a user would do before pressing
        // select-all.
        list.getChildAt(0).findViewById(R.id.archive_wraper).performLongClick();

        activity.findViewById(R.id.iv_select_all_files).performClick();
        // Only the rows currently drawn can be inspected, and each of them must show a ticked box.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.checkbox_selected)).isChecked());
        }
    }

    /** A video file of the given name in the video folder. */
    private static void video(String name) throws Exception {
        File videos = new File(Environment.getExternalStorageDirectory(), "awatar/video");
        videos.mkdirs();
        Files.write(new File(videos, name).toPath(), name.getBytes(StandardCharsets.UTF_8));
    }

    /** The row of a list whose text view nameId shows title. */
    private static View child(RecyclerView list, int nameId, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString().equals(title)) return list.getChildAt(i);
        }
        // Putting the title in the error makes a missing row easy to spot in the test report.
        throw new AssertionError("no row " + title);
    }

    /** Copies what is selected to a folder (a path under the storage's root), picked in the chooser. */
    private static void copyTo(Archive activity, String folder) {
        activity.findViewById(R.id.iv_copy_files).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The folder list is the ListView inside the chooser dialog's window.
        ListView folders = (ListView) find(chooser.getWindow().getDecorView(), view -> view instanceof ListView);
        // Each path segment is clicked in turn, so "awatar/music" opens awatar and then music; the
        // search stops at the first item equal to the segment.
        for (String name : folder.split("/")) {
            int position = 0;
            while (!folders.getItemAtPosition(position).equals(name)) position++;
            folders.performItemClick(null, position, position);
        }
        // The positive button confirms the folder. Idling the main looper then runs posted tasks,
        // such as the toast, before the test checks the results.
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCopyThatCannotBeWrittenIsNotCountedDone() throws Exception {
        song("a.mp3", "A");
        song("b.mp3", "B");
        video("v.mp4");
        video("w.mp4");
        // Folders named b.mp3 and w.mp4 in the picked folder leave those two copies nowhere to go.
        File picked = new File(Environment.getExternalStorageDirectory(), "picked");
        new File(picked, "b.mp3").mkdirs();
        new File(picked, "w.mp4").mkdirs();
        Archive activity = Robolectric.buildActivity(Archive.class).setup().get();
        RecyclerView songs = musicList(activity, 2);
        row(songs, "A").performLongClick();
        row(songs, "B").performLongClick();
        copyTo(activity, "picked");
        // Two files were selected and one was blocked, so the toast must say some files were not
        // moved, while a.mp3 still arrives.
        assertEquals(app.getString(R.string.some_file_not_moved), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(picked, "a.mp3").isFile());

        RecyclerView videos = activity.findViewById(R.id.recycler_view_archive_video);
        // The video list fills on its own, so the test waits for both video rows before
        // long-clicking them.
        waitUntil(() -> videos.getChildCount() == 2);
        child(videos, R.id.archive_video_name, "v.mp4").performLongClick();
        child(videos, R.id.archive_video_name, "w.mp4").performLongClick();
        copyTo(activity, "picked");
        // The same rule is checked for videos, with w.mp4 blocked.
        assertEquals(app.getString(R.string.some_file_not_moved), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(picked, "v.mp4").isFile());
    }

    /** Selects the first row, then scrolls to the end and back: each row drawn on the way is checked only if it is that row. */
    private static void selectFirstAndScroll(RecyclerView list, int nameId, int boxId) {
        // The first drawn row's title, read before any scrolling, is the only one allowed to show
        // a tick.
        String selected = ((TextView) list.getChildAt(0).findViewById(nameId)).getText().toString();
        list.getChildAt(0).performLongClick();
        // Scrolls 60 steps of 100 pixels down and then 60 up, so rows are reused for other items
        // in both directions, and every drawn row is checked after each step.
        for (int dy : new int[]{100, -100}) {
            for (int step = 0; step < 60; step++) {
                list.scrollBy(0, dy);
                for (int i = 0; i < list.getChildCount(); i++) {
                    String title = ((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString();
                    // The title is the failure message, which names the row whose tick is wrong.
                    assertEquals(title, title.equals(selected), ((CheckBox) list.getChildAt(i).findViewById(boxId)).isChecked());
                }
            }
        }
    }

    @Test
    public void aRecycledRowShowsTheSelectionOfItsNewItem() throws Exception {
        for (int i = 0; i < 30; i++) {
            song("s" + i + ".mp3", "t" + i);
            // Thirty songs and thirty videos make both lists longer than the screen, so their rows
            // get reused.
            video("v" + i + ".mp4");
        }
        Archive activity = Robolectric.buildActivity(Archive.class).setup().get();
        selectFirstAndScroll(musicList(activity, 30), R.id.archive_name, R.id.checkbox_selected);

        RecyclerView videos = activity.findViewById(R.id.recycler_view_archive_video);
        waitUntil(() -> videos.getChildCount() > 0);
        selectFirstAndScroll(videos, R.id.archive_video_name, R.id.checkbox_selected_video);
    }

    @Test
    public void copyingIntoTheFolderItComesFromLeavesTheFileWhole() throws Exception {
        File a = song("a.mp3", "A");
        video("v.mp4");
        Archive activity = Robolectric.buildActivity(Archive.class).setup().get();
        row(musicList(activity, 1), "A").performLongClick();
        // Copies the song into the folder it already lives in; its bytes must still be its own
        // name, so a copy onto itself leaves the file unchanged.
        copyTo(activity, "awatar/music");
        assertArrayEquals("a.mp3".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(a.toPath()));

        RecyclerView videos = activity.findViewById(R.id.recycler_view_archive_video);
        waitUntil(() -> videos.getChildCount() == 1);
        videos.getChildAt(0).performLongClick();
        // The same check for a video copied into awatar/video.
        copyTo(activity, "awatar/video");
        File v = new File(Environment.getExternalStorageDirectory(), "awatar/video/v.mp4");
        assertArrayEquals("v.mp4".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(v.toPath()));
    }
}
