/*
 * Tests of the music tab, position 2 of the main pager, and of playback through SongService.
 * watchPlayers records every MediaPlayer the app creates, each with 2-second media. The @Before
 * step resets AppState's shared static playback state (queue, pause flag, handlers) so earlier
 * tests cannot leak into the next. It then opens the tab and waits for the first box's row.
 * Helpers reach an item as sections list, then a box holder, then its horizontal row, then an
 * item. source() and playing() always read the newest player. startService() stands in for the
 * system, since Robolectric only records service starts, and notificationButton() sends the
 * notification's actions to NotificationBroadcast.
 */
package ir.evvovik.music.awatar.MusicTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.evvovik.music.awatar.Artist.Activity.ArtistActivity;
import ir.evvovik.music.awatar.CoustomView.MiniPlayer;
import ir.evvovik.music.awatar.List.ListActivity;
import ir.evvovik.music.awatar.MainPage.MainActivity;
import ir.evvovik.music.awatar.MusicTab.Activity.MusicActivity;
import ir.evvovik.music.awatar.MusicTab.adapter.MusicSectionsAdapter;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Reciver.NotificationBroadcast;
import ir.evvovik.music.awatar.Reciver.SongService;
import ir.evvovik.music.awatar.TestSupport;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppState;
import ir.evvovik.music.awatar.Utility.Song;
import ir.evvovik.music.awatar.prefs.ObjectKeys;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The music tab from the main screen, and songs played by SongService (2 s long in MediaPlayer). */
public class MusicTest extends TestSupport {
    private MainActivity main;
    /**
     * The ListFirstPageBoxs array of the stored music page, used to compute expected titles, URLs
     * and extras.
     */
    private JSONArray boxes;
    /**
     * Player shadows in creation order; the last one is treated as the current player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void openMusicTab() throws Exception {
        // storeFirstPages() returns the ObjectKeys it filled, so the music page is read back from
        // the same store the tab uses.
        boxes = new JSONObject(storeFirstPages().getMusicObject()).getJSONArray("ListFirstPageBoxs");
        AppState.pendingItems = new ArrayList<>();
        AppState.loadCount = 0;
        AppState.isPlaybackPaused = true;
        AppState.playHandler = AppState.commandHandler = null;
        watchPlayers(players, 2000);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getViewPager().setCurrentItem(2);
        waitUntil(() -> row(0) != null);
    }

    private RecyclerView sections() {
        Fragment tab = (Fragment) main.getViewPager().getAdapter().instantiateItem(main.getViewPager(), 2);
        // Returns null until the tab's fragment has a view, which lets the waits poll safely
        // before it exists.
        return tab.getView() == null ? null : tab.getView().findViewById(R.id.li_music);
    }

    private RecyclerView.ViewHolder section(int box) {
        RecyclerView list = sections();
        if (list == null) return null;
        // Only bound positions have holders, so the list is scrolled and the main looper idled to
        // lay it out before the lookup. The lookup still returns null if the position is not
        // bound.
        list.scrollToPosition(box);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(box);
    }

    private RecyclerView row(int box) {
        RecyclerView.ViewHolder holder = section(box);
        return holder == null ? null : holder.itemView.findViewById(R.id.li);
    }

    private View item(int box, int position) {
        RecyclerView row = row(box);
        row.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike row(), this assumes the row and the item exist and throws if they do not.
        return row.findViewHolderForAdapterPosition(position).itemView;
    }

    private String source() {
        // Empty when no player exists yet. String.valueOf turns a player without a source into the
        // text "null", which never matches a song URL.
        return players.isEmpty() ? "" : String.valueOf(players.get(players.size() - 1).getSourceUri());
    }

    private boolean playing() {
        return !players.isEmpty() && players.get(players.size() - 1).isReallyPlaying();
    }

    private String songUrl(int box, int position) throws Exception {
        // A song streams from downloadBaseUrl followed by the item's Id, for example Id 12 gives
        // downloadBaseUrl + "12".
        return AppConfig.downloadBaseUrl + boxes.getJSONObject(box).getJSONArray("ListBoxWrapers").getJSONObject(position).getInt("Id");
    }

    /** Starts the service the app asked for, as the system would, and reports it running. */
    private ServiceController<SongService> startService() {
        // Takes the start intent the app recorded and lists SongService as running in
        // ActivityManager, for app code that checks running services. It then runs onCreate and
        // onStartCommand with flags 0 and start id 1.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SongService.class.getName(), intent.getComponent().getClassName());
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, SongService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        return Robolectric.buildService(SongService.class, intent).create().startCommand(0, 1);
    }

    private void notificationButton(String action) {
        // Notification actions are "ir.evvovik.awatar." plus the action name, sent explicitly to
        // NotificationBroadcast. Idling delivers them before the next assertion.
        app.sendBroadcast(new Intent("ir.evvovik.awatar." + action).setClass(app, NotificationBroadcast.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTappedSongPlaysItsQueueWithTheMiniPlayerAndTheNotification() throws Exception {
        // Tapping item 1 of box 0 queues that box. When the second song ends the third follows,
        // and "previous" goes back to the second.
        String second = songUrl(0, 1), third = songUrl(0, 2);
        String title = boxes.getJSONObject(0).getJSONArray("ListBoxWrapers").getJSONObject(1).getString("Title");
        item(0, 1).performClick();
        ServiceController<SongService> service = startService();
        waitUntil(() -> playing() && source().equals(second));
        View mini = main.findViewById(R.id.mainlayout);
        waitUntil(() -> mini.isShown() && ((TextView) mini.findViewById(R.id.title)).getText().toString().contains(title));
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // At the end of the song the next one plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        waitUntil(() -> playing() && source().equals(third));

        notificationButton("pause");
        assertFalse(playing());
        waitUntil(() -> mini.findViewById(R.id.btn_play).isShown());
        notificationButton("previous");
        waitUntil(() -> playing() && source().equals(second));
        mini.findViewById(R.id.btn_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playing());
        mini.findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playing());

        // The mini player opens the full player: one cover page a queue entry, the title, next.
        mini.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), open.getComponent().getClassName());
        // The full player's pager must hold one page per item of the tapped box, which is the
        // queue's length.
        ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class, open).setup();
        MusicActivity player = controller.get();
        assertEquals(boxes.getJSONObject(0).getJSONArray("ListBoxWrapers").length(),
                ((androidx.viewpager.widget.ViewPager) player.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(title, text(player, R.id.title));
        player.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> playing() && source().equals(third));

        notificationButton("open");
        assertEquals(MusicActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // "delete" asks the service to stop. Robolectric does not destroy it, so the test does,
        // after which AppConfig.player must be null and the full player must finish.
        notificationButton("delete");
        assertEquals(SongService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppConfig.player);
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void unpluggedHeadphonesAndALostNetworkPauseTheStream() throws Exception {
        String first = songUrl(0, 0);
        item(0, 0).performClick();
        startService();
        waitUntil(() -> playing() && source().equals(first));
        // The noisy broadcast, as from unplugged headphones, must both pause the player and set
        // AppState.isPlaybackPaused.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playing());
        assertTrue(AppState.isPlaybackPaused);

        notificationButton("play");
        assertTrue(playing());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Losing the active network must pause a song that is streaming.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playing());
    }

    @Test
    public void aPrivateSongPlaysOnlyForAPremiumUser() throws Exception {
        // The "special" box: private songs, then two artists.
        int box = 4;
        JSONArray items = boxes.getJSONObject(box).getJSONArray("ListBoxWrapers");
        assertTrue(items.getJSONObject(0).getBoolean("IsPrivate"));
        item(box, 0).performClick();
        // A non-premium tap on a private song shows an alert and starts no service.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedService());

        // Playback needs both a subscribed UserId and the premium flag.
        AppConfig.savePreference("UserId", server.subscribe("09120000001"));
        AppConfig.savePreference(AppConfig.premiumKey, "true");
        // Whichever of them is bound last, the tapped artist opens and the tapped song plays.
        int last = items.length() - 1;
        RecyclerView row = row(box);
        row.scrollToPosition(last);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the last item, an artist, must open ArtistActivity with that item's Id.
        row.findViewHolderForAdapterPosition(last).itemView.performClick();
        Intent artist = shadowOf(app).getNextStartedActivity();
        assertEquals(ArtistActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals(items.getJSONObject(last).getInt("Id"), artist.getIntExtra("Id", 0));
        // last - 2 is the final private song: tapping it starts no activity, only the service, and
        // plays that song's URL.
        row.findViewHolderForAdapterPosition(last - 2).itemView.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        startService();
        String song = AppConfig.downloadBaseUrl + items.getJSONObject(last - 2).getInt("Id");
        waitUntil(() -> playing() && source().equals(song));
    }

    @Test
    public void refreshMoreAndCategoryTilesOpenTheListAndTheBannerTheGameTab() throws Exception {
        // The refresh item fetches the boxes again, stores them and draws them anew.
        RecyclerView.Adapter<?> shown = sections().getAdapter();
        // Clearing the stored page and waiting for a new adapter instance proves that refresh
        // fetched the boxes again and stored them.
        new ObjectKeys().setMusicObject("");
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        waitUntil(() -> sections().getAdapter() != shown);
        assertEquals(boxes.length(), new JSONObject(new ObjectKeys().getMusicObject()).getJSONArray("ListFirstPageBoxs").length());
        assertNotNull(withText(sections(), boxes.getJSONObject(0).getJSONArray("ListBoxWrapers").getJSONObject(0).getString("Title")));
        // The more button of box 2 passes the box Title as stringType, plus its MoreButton's Type
        // and Order. The -1 defaults make missing extras fail.
        JSONObject more = boxes.getJSONObject(2).getJSONObject("MoreButton");
        section(2).itemView.findViewById(R.id.more).performClick();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(boxes.getJSONObject(2).getString("Title"), list.getStringExtra("stringType"));
        assertEquals(more.getInt("Type"), list.getIntExtra("Type", -1));
        assertEquals(more.getInt("Order"), list.getIntExtra("Order", -1));

        // The last box holds category tiles under ListCat. A tap passes the tile's Title and Id to
        // ListActivity.
        int categories = boxes.length() - 1;
        JSONObject category = boxes.getJSONObject(categories).getJSONArray("ListCat").getJSONObject(1);
        // A long press on a category tile does nothing (it used to throw).
        assertTrue(item(categories, 1).performLongClick());
        item(categories, 1).performClick();
        list = shadowOf(app).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(category.getString("Title"), list.getStringExtra("stringType"));
        assertEquals(category.getInt("Id"), list.getIntExtra("Id", -1));

        // The banner in box 1 switches the main pager to position 0, the game tab.
        section(1).itemView.findViewById(R.id.image_ads).performClick();
        assertEquals(0, main.getViewPager().getCurrentItem());
    }

    @Test
    public void aSectionHolderBoundAgainKeepsOneSpacingInItsRow() {
        // As when scrolling recycles the holder of the first section for the third.
        RecyclerView.ViewHolder holder = section(0);
        ((MusicSectionsAdapter) sections().getAdapter()).onBindViewHolder(holder, 2);
        // Binding the holder of position 0 with the data of position 2 must leave one item
        // decoration on its row, so repeated binds never stack spacing.
        assertEquals(1, ((RecyclerView) holder.itemView.findViewById(R.id.li)).getItemDecorationCount());
    }

    @Test
    public void theMiniPlayerStopsRefreshingWhileDetachedAndStartsAgainOnAttach() {
        // The MiniPlayer keeps redrawing its title from AppState.pendingItems, shown here as the
        // title followed by a space. After the player is removed, changing the title must leave
        // the old text for 300 ms. After it is added back at the same index, the new title must
        // appear.
        Song song = new Song();
        song.setTitle("A");
        AppState.pendingItems.add(song);
        MiniPlayer mini = (MiniPlayer) find(main.getWindow().getDecorView(), v -> v instanceof MiniPlayer);
        TextView title = mini.findViewById(R.id.title);
        waitUntil(() -> title.getText().toString().equals("A "));
        ViewGroup parent = (ViewGroup) mini.getParent();
        int index = parent.indexOfChild(mini);
        parent.removeView(mini);
        song.setTitle("B");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("A ", title.getText().toString());
        parent.addView(mini, index);
        waitUntil(() -> title.getText().toString().equals("B "));
    }
}
