/*
 * Exercises the video tab of MainActivity, the VideoFirst details page, PlayerActivity and two
 * adapters against the test server, with MediaPlayer shadowed. Before each test, the four first
 * pages are stored as the app keeps them, the video page's boxes are kept for expected values, and
 * every new MediaPlayer shadow is collected, so lastPlayer is always the newest one. Tests build
 * activities from intents carrying the extras the app sends (Id, HasDownload, Uri, IsDownload,
 * Title). They then wait on the looper for views, server records or player state. Network loss is
 * simulated by clearing the active network info.
 */
package ir.evvovik.music.awatar.VideoTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.evvovik.music.awatar.Artist.Activity.ArtistActivity;
import ir.evvovik.music.awatar.List.ListActivity;
import ir.evvovik.music.awatar.MainPage.ConcertInfo;
import ir.evvovik.music.awatar.MainPage.MainActivity;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Reciver.SongService;
import ir.evvovik.music.awatar.TestSupport;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppState;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.JsonParser;
import ir.evvovik.music.awatar.VideoTab.adapter.HomeSectionAdapter;
import ir.evvovik.music.awatar.VideoTab.adapter.VideoListAdapter;
import ir.evvovik.music.awatar.VideoTab.model.VideoTabModel;
import ir.evvovik.music.awatar.prefs.ObjectKeys;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

/** The video tab, the video page and the video player (videos are 10 s long in MediaPlayer). */
public class VideoTest extends TestSupport {
    private JSONArray boxes;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void storeThePages() throws Exception {
        // The boxes under ListFirstPageBoxs are the same JSON that the tab renders. Titles, ids,
        // flags and orders below are read from them rather than written into the test.
        boxes = new JSONObject(storeFirstPages().getVideoObject()).getJSONArray("ListFirstPageBoxs");
        // Every shadow player reports 10000 ms as its duration, which the player screen shows as
        // 0:10.
        watchPlayers(players, 10000);
    }

    private ShadowMediaPlayer lastPlayer() {
        // The newest shadow, because the create listener appends players in creation order.
        return players.get(players.size() - 1);
    }

    private VideoFirst videoPage(int id) {
        // Id is an int extra here and HasDownload a boolean, as a tile click sends them.
        Intent intent = new Intent(app, VideoFirst.class).putExtra("Id", id).putExtra("HasDownload", true);
        VideoFirst page = Robolectric.buildActivity(VideoFirst.class, intent).setup().get();
        // The coordinator layout turning visible is the sign that the details have arrived and
        // been bound.
        waitUntil(() -> page.findViewById(R.id.coordinate_video_first).getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void theVideoTabRefreshesAndOpensVideosListsAndTheGameTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getViewPager().setCurrentItem(1);
        // instantiateItem returns the pager's fragment for position 1, so the waits below read the
        // tab that is actually shown.
        Fragment tab = (Fragment) main.getViewPager().getAdapter().instantiateItem(main.getViewPager(), 1);
        // The second wrapper of box 0 is the video whose tile sits at position 1 of the first
        // section's row.
        JSONObject video = boxes.getJSONObject(0).getJSONArray("ListBoxWrapers").getJSONObject(1);
        String title = video.getString("Title");
        waitUntil(() -> tab.getView() != null && withText(tab.getView(), title) != null);
        RecyclerView sections = tab.getView().findViewById(R.id.li);
        // The refresh item fetches the boxes again, stores them and draws them anew.
        RecyclerView.Adapter<?> shown = sections.getAdapter();
        // Emptying the stored video page means the box count checked after the refresh can only
        // come from a new fetch.
        new ObjectKeys().setVideoObject("");
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // A new adapter instance shows that the sections were drawn anew, not just laid out again
        // with the old data.
        waitUntil(() -> sections.getAdapter() != shown && sections.findViewHolderForAdapterPosition(0) != null);
        assertEquals(boxes.length(), new JSONObject(new ObjectKeys().getVideoObject()).getJSONArray("ListFirstPageBoxs").length());
        RecyclerView row = sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.li);
        row.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The intent is read from the application's shadow, so the tile must start the page from
        // the application context.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoFirst.class.getName(), page.getComponent().getClassName());
        assertEquals(video.getInt("Id"), page.getIntExtra("Id", 0));
        assertEquals(video.getBoolean("HasDownload"), page.getBooleanExtra("HasDownload", false));
        // A private video as a guest: the premium dialog, and no page.
        assertTrue(boxes.getJSONObject(0).getJSONArray("ListBoxWrapers").getJSONObject(4).getBoolean("IsPrivate"));
        // Position 4 may lie outside the row. Scrolling and then idling lays it out, so that its
        // holder exists.
        row.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        row.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Null shows that the private tile started no activity alongside the dialog.
        assertNull(shadowOf(app).getNextStartedActivity());

        sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more).performClick();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        // The section's more button passes the box's MoreButton Order as the Order extra. The
        // default of -1 makes a missing extra fail.
        assertEquals(boxes.getJSONObject(0).getJSONObject("MoreButton").getInt("Order"), list.getIntExtra("Order", -1));

        // The category section is the last box, so its index is the box count minus one.
        int categories = boxes.length() - 1;
        sections.scrollToPosition(categories);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tiles = sections.findViewHolderForAdapterPosition(categories).itemView.findViewById(R.id.li);
        // A long press on a category tile does nothing (it used to throw).
        assertTrue(tiles.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        list = shadowOf(app).getNextStartedActivity();
        assertEquals(boxes.getJSONObject(categories).getJSONArray("ListCat").getJSONObject(0).getInt("Id"), list.getIntExtra("Id", -1));

        sections.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The image_ads view of section 1 switches the pager to tab 0 instead of starting an
        // activity.
        sections.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_ads).performClick();
        assertEquals(0, main.getViewPager().getCurrentItem());
    }

    @Test
    public void theVideoPageShowsTheServersDetailsCountsALikeAndPlaysTheStream() throws Exception {
        VideoFirst page = videoPage(201);
        assertEquals("موزیک ویدیو باران", text(page, R.id.title));
        // The like count is drawn as " + n", and video 201 starts at 0.
        assertEquals(" + 0", text(page, R.id.textView4));
        // A guest's like is refused; a user's reaches the server and its answer is shown.
        page.findViewById(R.id.like).performClick();
        assertEquals(0, server.count("LikeMedia"));
        logIn("09120000002", "Sara");
        page.findViewById(R.id.like).performClick();
        // The count changes only after the LikeMedia answer is handled, so the wait is on the
        // text. The recorded request carries FileId 201.
        waitUntil(() -> text(page, R.id.textView4).equals(" + 1"));
        assertEquals(201, server.records("LikeMedia").get(0).getInt("FileId"));
        // A newly built page for 201 also shows 1, so the like was stored on the server, not only
        // in this page's view.
        assertEquals(" + 1", text(videoPage(201), R.id.textView4));

        page.findViewById(R.id.fab).performClick();
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The default of true makes this check fail if IsDownload is missing.
        assertFalse(play.getBooleanExtra("IsDownload", true));
        // The stream URL is downloadBaseUrl, then the id, a slash and the server's file name for
        // video 201.
        String uri = AppConfig.downloadBaseUrl + "201/video201.mp4";
        assertEquals(uri, play.getStringExtra("Uri"));

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        // Both the source URI and real playback are awaited, since a player can exist before it is
        // prepared and started.
        waitUntil(() -> uri.equals(String.valueOf(lastPlayer().getSourceUri())) && lastPlayer().isReallyPlaying());
        waitUntil(() -> server.count("ViewMedia") == 1);
        // The time and the bar follow the player every 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("0:03", text(player, R.id.time));
        assertEquals("0:10", text(player, R.id.duration));
        int progress = ((android.widget.SeekBar) player.findViewById(R.id.discrete2)).getProgress();
        assertTrue(progress == 30 || progress == 31);
        // The play button toggles, so a click while playing pauses the player.
        player.findViewById(R.id.play).performClick();
        assertFalse(lastPlayer().isReallyPlaying());
    }

    @Test
    public void aDownloadedVideoIsFoundAgainAndPlaysFromItsFile() throws Exception {
        // The permission is granted before the page is built, because the download writes to
        // external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoFirst page = videoPage(203);
        page.findViewById(R.id.download).performClick();
        // The file is named after the shown title, under awatar/video on external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "awatar/video/" + text(page, R.id.title) + ".mp4");
        waitUntil(() -> file.length() > 0);
        // The server's dl record shows that the file was fetched from media 203's path.
        assertEquals("/dl/203/video203.mp4", server.records("dl").get(0).getString("Path"));

        page.findViewById(R.id.fab).performClick();
        Intent play = shadowOf(page).getNextStartedActivity();
        // Once the file exists, the fab passes IsDownload true and the file path in place of the
        // stream URL.
        assertTrue(play.getBooleanExtra("IsDownload", false));
        assertEquals(file.getPath(), play.getStringExtra("Uri"));

        // Offline, the file still plays.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(PlayerActivity.class, play).setup();
        // With no active network, playback from the local path must still start.
        waitUntil(() -> file.getPath().equals(String.valueOf(lastPlayer().getSourceUri())) && lastPlayer().isReallyPlaying());
    }

    @Test
    public void thePlayerPausesTheMusicDownloadsItsOwnVideoAndStopsWhenTheNetworkGoes() throws Exception {
        // Song 101 is queued with empty artist and cover fields. The service is then started by a
        // direct startCommand rather than through the app.
        AppUtils.addToQueue(101, "باران", "", "", false);
        AppState.loadCount = 0;
        Robolectric.buildService(SongService.class).create().startCommand(0, 1);
        waitUntil(() -> !players.isEmpty() && lastPlayer().isReallyPlaying());
        ShadowMediaPlayer music = lastPlayer();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String uri = AppConfig.downloadBaseUrl + "205/video205.mp4";
        Intent play = new Intent(app, PlayerActivity.class).putExtra("Id", "205").putExtra("Uri", uri)
                .putExtra("Title", "مهتاب").putExtra("IsDownload", false);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        // A player other than the music's one belongs to the video. Starting it must leave the
        // music player paused.
        waitUntil(() -> lastPlayer() != music && lastPlayer().isReallyPlaying());
        assertFalse(music.isReallyPlaying());

        player.findViewById(R.id.download).performClick();
        // In the player, the downloaded file is named after the Title extra, inside
        // AppConfig.videoFolderPath.
        File file = new File(AppConfig.videoFolderPath + "مهتاب.mp4");
        waitUntil(() -> file.length() > 0);
        assertEquals("/dl/205/video205.mp4", server.records("dl").get(0).getString("Path"));

        // PlaybackStateReceiver (registered by the music service) stops the stream.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Clearing the network info sends no event by itself. The connectivity broadcast must be
        // sent by hand for the receiver to react.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The checks cover the exo player's playWhenReady, the shadow's real playback, and the
        // play button's icon, which is back to the play drawable.
        assertFalse(PlayerActivity.getPlayer().getPlayWhenReady());
        assertFalse(lastPlayer().isReallyPlaying());
        ImageButton button = player.findViewById(R.id.play);
        assertEquals(R.drawable.play, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theVideoPageAsksForItsDetailsAsTheSignedInUser() throws Exception {
        String userId = logIn("09120000003", "Reza");
        videoPage(201);
        // The page's details request must carry the logged-in UserId in its body.
        assertEquals(userId, server.records("GetFirstVideoAwatar").get(0).getString("UserId"));
    }

    @Test
    public void recycledRowsShowTheirOwnButtonIconAndSpacingAndGridItemsOpenFromTheApplication() throws Exception {
        // The adapters are driven directly with the app context and a bare FrameLayout parent,
        // without any activity. View type 2 is the section holder.
        List<VideoTabModel> sections = JsonParser.parseVideoFirstPageBoxes(new JSONObject(get("GetFirstPage")));
        HomeSectionAdapter home = new HomeSectionAdapter(app, sections);
        RecyclerView.ViewHolder section = home.onCreateViewHolder(new FrameLayout(app), 2);
        // Bound to the category section, then recycled for the first one.
        home.onBindViewHolder(section, sections.size() - 1);
        home.onBindViewHolder(section, 0);
        assertEquals(View.VISIBLE, section.itemView.findViewById(R.id.more).getVisibility());
        assertEquals(1, ((RecyclerView) section.itemView.findViewById(R.id.li)).getItemDecorationCount());

        ArrayList<ConcertInfo> items = new ArrayList<>();
        // Two items share Id 2 and differ in rating and ParentId. The click checks below show that
        // rating 0 opens ArtistActivity, and rating 3 opens a video page with its ParentId, 201,
        // as Id.
        for (int rating : new int[]{0, 3}) {
            ConcertInfo item = new ConcertInfo();
            item.setId(2);
            item.setRating(rating);
            item.setParentId(rating == 0 ? 1 : 201);
            item.setTitle("t");
            item.setImageUrl(server.image("video201"));
            items.add(item);
        }
        RecyclerView grid = new RecyclerView(app);
        grid.setLayoutManager(new LinearLayoutManager(app));
        VideoListAdapter adapter = new VideoListAdapter(items, app);
        grid.setAdapter(adapter);
        // Measuring and laying out at 1080x5000 px gives the list room to bind both positions, so
        // findViewHolderForAdapterPosition returns both holders.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 5000);
        // An artist's holder recycled for a video shows no artist icon.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(grid, 2);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertNull(((ImageView) holder.itemView.findViewById(R.id.imageView4)).getDrawable());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ArtistActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(201, shadowOf(app).getNextStartedActivity().getIntExtra("Id", 0));
    }

    @Test
    public void aFailedViewRequestIsToldAndClosingThePlayerReleasesIt() throws Exception {
        // ViewMedia now fails with NotFound, so opening the player must show the try-again toast.
        server.on("api/Service/ViewMedia", body -> {
            throw new ContentServer.NotFound("media");
        });
        String uri = AppConfig.downloadBaseUrl + "201/video201.mp4";
        Intent play = new Intent(app, PlayerActivity.class).putExtra("Id", "201").putExtra("Uri", uri).putExtra("IsDownload", false);
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, play).setup();
        waitUntil(() -> app.getString(R.string.try_again_later).equals(ShadowToast.getTextOfLatestToast()));
        // The lifecycle is closed in order, pause, stop and destroy. END is the shadow state after
        // release.
        player.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer().getState());
    }

    @Test
    public void aDownloadedVideoPlaysAgainOfflineAfterAPause() throws Exception {
        File file = new File(AppConfig.videoFolderPath + "clip.mp4");
        file.getParentFile().mkdirs();
        // One byte is enough, because the shadow player reads nothing from the file. Only the path
        // is passed as Uri.
        Files.write(file.toPath(), new byte[]{1});
        // The network is removed before the player opens, so both the start and the later resume
        // must work offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent play = new Intent(app, PlayerActivity.class).putExtra("Id", "0").putExtra("Uri", file.getPath()).putExtra("IsDownload", true);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        waitUntil(() -> lastPlayer().isReallyPlaying());
        // Two clicks: the first pauses and the second resumes from the same local file.
        player.findViewById(R.id.play).performClick();
        assertFalse(lastPlayer().isReallyPlaying());
        player.findViewById(R.id.play).performClick();
        assertTrue(lastPlayer().isReallyPlaying());
    }
}
