/*
 * Robolectric tests for ListActivity in its category and search modes, and for ArtistActivity's
 * list, NavigationHelper.openScreen and MediaListAdapter's row binding. Pages and search results
 * come from the test server, and the tests count its GetListAwatar and FirstSearchAwatar records
 * to prove which requests went out and with what offset or query. A failure is brought about in
 * one of two ways: pointing AppConfig at an unreachable address, or broadcasting that no network
 * is active. Both end in a snackbar whose action is tapped to retry.
 */
package ir.evvovik.music.awatar.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.evvovik.music.awatar.Artist.Activity.ArtistActivity;
import ir.evvovik.music.awatar.List.adapter.MediaListAdapter;
import ir.evvovik.music.awatar.MainPage.ConcertInfo;
import ir.evvovik.music.awatar.MainPage.MainActivity;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.TestSupport;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.NavigationHelper;
import ir.evvovik.music.awatar.VideoTab.VideoFirst;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ListActivityTest extends TestSupport {
    private static String titleAt(RecyclerView list, int position) {
        // Fails with a NullPointerException if the position is not bound, so callers wait or
        // scroll first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_list_title)).getText().toString();
    }

    private ListActivity searchFromTheMainScreen(String query) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        search(main.findViewById(R.id.search_main), query);
        // The intent the main screen's search started is fed into a new ListActivity.
        return Robolectric.buildActivity(ListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The list of all videos, as a category tile opens it. */
    private ListActivity videoCategory() {
        // Type 3 with Id 0 and Order 0, the set later compared with the server's mediaOf(3).
        return Robolectric.buildActivity(ListActivity.class, new Intent(app, ListActivity.class).putExtra("Tag", "")
                .putExtra("Type", 3).putExtra("Id", 0).putExtra("Order", 0).putExtra("stringType", "ویدیو").putExtra("iscoustom", true)).setup().get();
    }

    @Test
    public void aCategoryListLoadsPageTwoOnScrollAndStopsAtTheEnd() {
        ListActivity screen = videoCategory();
        RecyclerView list = screen.findViewById(R.id.gmaill_list);
        // The first page holds 10 items.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // Pass one loads page two for a total of 13; the later passes find no more to load and the
        // count stays at 13.
        for (int i = 0; i < 3; i++) {
            // Scrolling near the end and then past it is what triggers the next-page load.
            list.scrollToPosition(list.getAdapter().getItemCount() - 3);
            shadowOf(Looper.getMainLooper()).idle();
            list.scrollBy(0, 5000);
            waitUntil(() -> list.getAdapter().getItemCount() == 13);
        }
        // A second of idle time lets any late request land before the requests are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, server.count("GetListAwatar"));
        // The second request starts at offset 10, right after page one.
        assertEquals(10, server.records("GetListAwatar").get(1).optInt("Start"));
        assertEquals(server.data.mediaOf(3).size(), list.getAdapter().getItemCount());
        // The title is shown with three trailing spaces.
        assertEquals("ویدیو   ", text(screen, R.id.toolbar_title));
    }

    @Test
    public void aSearchFromTheMainScreenShowsTheServersMatches() {
        ListActivity screen = searchFromTheMainScreen("باران");
        RecyclerView list = screen.findViewById(R.id.gmaill_list);
        waitUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(3) != null);
        assertEquals("باران", server.records("FirstSearchAwatar").get(0).optString("SerachWord"));
        // Two section headers plus one match under each.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("آهنگ‌ها", titleAt(list, 0));
        assertEquals("باران", titleAt(list, 1));
        assertEquals("ویدیوها", titleAt(list, 2));
        assertEquals("موزیک ویدیو باران", titleAt(list, 3));
    }

    @Test
    public void aFailedSearchRetriesTheTypedQuery() {
        ListActivity screen = Robolectric.buildActivity(ListActivity.class, new Intent(app,
                ListActivity.class).putExtra("iscoustom", false).putExtra("Key", "باران")).setup().get();
        waitUntil(() -> server.count("FirstSearchAwatar") == 1);
        // Nothing listens on port 1 of the loopback address, so the search fails with a refused
        // connection.
        AppConfig.setServerUrl("http://127.0.0.1:1/");
        screen.findViewById(R.id.search).performClick();
        search(screen.findViewById(R.id.search_list), "Sunrise");
        waitUntil(() -> screen.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        // The real server is restored before the retry, so the retry can succeed.
        AppConfig.setServerUrl(server.baseUrl());
        screen.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitUntil(() -> server.count("FirstSearchAwatar") == 2);
        // The retry repeats the typed query, not the Key extra the screen opened with.
        assertEquals("Sunrise", server.records("FirstSearchAwatar").get(1).optString("SerachWord"));
    }

    @Test
    public void theArtistPageShowsTheArtistAndATappedVideoCarriesItsOwnDownloadFlag() {
        ArtistActivity page = Robolectric.buildActivity(ArtistActivity.class,
                new Intent(app, ArtistActivity.class).putExtra("Id", 2)).setup().get();
        RecyclerView list = page.findViewById(R.id.artist_list);
        waitUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("همایون شجریان", text(page, R.id.artist_name));
        // videos 202, 203 and 211, then songs 103 and 104
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("ویدیوها", titleAt(list, 0));
        assertEquals("کنسرت تهران", titleAt(list, 1));
        list.scrollToPosition(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("پاییز", titleAt(list, 6));

        // video 202 has no download, unlike the song bound last
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoFirst.class.getName(), video.getComponent().getClassName());
        assertEquals(202, video.getIntExtra("Id", 0));
        // The extra comes from the tapped video, not from the song bound last.
        assertEquals(false, video.getBooleanExtra("HasDownload", true));
    }

    @Test
    public void openScreenStartsTheArtistOrVideoPageWithItsId() {
        // Type 2 opens an artist and type 4 a video, each with the given id.
        NavigationHelper.openScreen(app, 2, 5);
        Intent artist = shadowOf(app).getNextStartedActivity();
        NavigationHelper.openScreen(app, 4, 201);
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(ArtistActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals(5, artist.getIntExtra("Id", 0));
        assertEquals(VideoFirst.class.getName(), video.getComponent().getClassName());
        assertEquals(201, video.getIntExtra("Id", 0));
    }

    /** The system reports the connection lost, then back; the user taps the snackbar's retry. */
    private void retryAfterTheConnectionDropped(ListActivity screen) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network is reported lost, and the broadcast makes the screen notice it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(AppConfig.connectivityAction));
        waitUntil(() -> screen.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        // The network comes back before the retry tap, so the retried request can go through.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        screen.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
    }

    @Test
    public void aRetryAfterTheConnectionReturnsAsksForNoLoadedPageAgainAndSearchesTheTypedQuery() {
        ListActivity videos = videoCategory();
        RecyclerView list = videos.findViewById(R.id.gmaill_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        retryAfterTheConnectionDropped(videos);
        list.scrollToPosition(7);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, 5000);
        // Only two GetListAwatar requests in all, so the retry did not ask for page one again.
        waitUntil(() -> server.count("GetListAwatar") == 2);
        // The load after the retry still starts at offset 10.
        assertEquals(10, server.records("GetListAwatar").get(1).optInt("Start"));
        waitUntil(() -> list.getAdapter().getItemCount() == server.data.mediaOf(3).size());

        ListActivity search = Robolectric.buildActivity(ListActivity.class, new Intent(app,
                ListActivity.class).putExtra("iscoustom", false).putExtra("Key", "باران")).setup().get();
        search.findViewById(R.id.search).performClick();
        search(search.findViewById(R.id.search_list), "Sunrise");
        waitUntil(() -> server.count("FirstSearchAwatar") == 2);
        retryAfterTheConnectionDropped(search);
        // The retry repeats the typed query.
        waitUntil(() -> server.count("FirstSearchAwatar") == 3);
        assertEquals("Sunrise", server.records("FirstSearchAwatar").get(2).optString("SerachWord"));
    }

    @Test
    public void theShareOnlyListsOneEntrySharesARecitationWithoutDownloadRights() {
        // Media 501 loses its download rights before the screen loads.
        server.data.media(501).download = false;
        ListActivity screen = Robolectric.buildActivity(ListActivity.class, new Intent(app, ListActivity.class)
                .putExtra("iscoustom", false).putExtra("Key", "آرش").putExtra("Id", AppConfig.requestCode)).setup().get();
        RecyclerView list = screen.findViewById(R.id.gmaill_list);
        waitUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_more).performClick();
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        // find, from TestSupport, picks out the ListView inside the popup.
        ListView menu = (ListView) find(shadowOf(app).getLatestPopupWindow().getContentView(), view -> view instanceof ListView);
        // Only one menu entry is offered, and tapping it opens a share chooser.
        assertEquals(1, menu.getCount());
        menu.performItemClick(null, 0, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void aRowWithId1IsBoundAsAVideoRow() {
        ListActivity screen = Robolectric.buildActivity(ListActivity.class, new Intent(app,
                ListActivity.class).putExtra("iscoustom", false).putExtra("Key", "باران")).setup().get();
        RecyclerView list = screen.findViewById(R.id.gmaill_list);
        waitUntil(() -> list.getAdapter() != null);
        ConcertInfo video = new ConcertInfo();
        video.setId(1);
        video.setParentId(201);
        video.setTitle("موزیک ویدیو باران");
        // Replaces the adapter with one row whose id is 1 and whose parent is 201.
        list.setAdapter(new MediaListAdapter(new ArrayList<>(List.of(video)), screen, 0, screen, false, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("موزیک ویدیو باران", titleAt(list, 0));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoFirst.class.getName(), started.getComponent().getClassName());
        // The started video page gets the row's parent id 201, not its id 1.
        assertEquals(201, started.getIntExtra("Id", 0));
    }
}
