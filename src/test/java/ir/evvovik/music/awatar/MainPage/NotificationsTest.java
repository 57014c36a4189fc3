/*
 * Tests of the notifications screen: tab 0 lists general messages and tab 1 lists notices for the
 * user. Tests also cover the detail page that a tapped row opens. The @Before step logs a user in
 * and keeps the returned id, which later checks compare against request bodies. tabList reaches a
 * tab's RecyclerView through the pager adapter, and open() taps a row and builds
 * InnerNotitficationDetail from the intent that the tap started. notice() and media() pick
 * fixtures from server.data by type or media kind, and waitUntilSeen() checks the single
 * Notification/Seen request that opening a notice sends.
 */
package ir.evvovik.music.awatar.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkDispatcher;
import com.google.android.material.tabs.TabLayout;

import ir.evvovik.music.awatar.NewsPackage.Model.NewsDetail;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Reciver.SongService;
import ir.evvovik.music.awatar.TestSupport;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppState;
import ir.evvovik.music.awatar.VideoTab.VideoFirst;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.Data;

/** The notifications screen (opened from the drawer), its two tabs and the notification page. */
public class NotificationsTest extends TestSupport {
    /**
     * Id of the logged-in user, compared as a string with the UserId fields the app sends.
     */
    private String userId;

    @Before
    public void logInTheUser() {
        userId = logIn("09121234567", "test");
    }

    /**
     * Reaches the list of tab 0 or tab 1 through the adapter's fragment for that position.
     */
    private static RecyclerView tabList(InnerNotificationActivity screen, int tab) {
        ViewPager pager = screen.findViewById(R.id.vp_inner_notif);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return page.getView().findViewById(R.id.rv_simple_notif);
    }

    /** Opens the screen, taps the row with this title in the tab, and opens the page it starts. */
    private InnerNotitficationDetail open(int tab, String title) {
        InnerNotificationActivity screen = Robolectric.buildActivity(InnerNotificationActivity.class).setup().get();
        // The click goes to the title's parent, the row view, because tapping the row is what
        // opens the detail page.
        waitUntil(() -> withText(tabList(screen, tab), title) != null);
        ((View) withText(tabList(screen, tab), title).getParent()).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(InnerNotitficationDetail.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(InnerNotitficationDetail.class, page).setup().get();
    }

    /**
     * Expects exactly one Seen record, carrying the notification id as a string and the logged-in
     * user's id.
     */
    private void waitUntilSeen(int notificationId) {
        waitUntil(() -> server.count("Notification/Seen") == 1);
        JSONObject seen = server.records("Notification/Seen").get(0);
        assertEquals(String.valueOf(notificationId), seen.optString("NotificationId"));
        assertEquals(userId, seen.optString("UserId"));
    }

    @Test
    public void bothTabsListTheServersNotificationsNewestFirst() throws Exception {
        // The general tab's badge number is read from the SimpleNotifCount preference, set here to
        // 2.
        AppConfig.savePreference("SimpleNotifCount", "2");
        InnerNotificationActivity screen = Robolectric.buildActivity(InnerNotificationActivity.class).setup().get();
        int messages = server.data.messages.size();
        int notices = server.data.notices.size();
        waitUntil(() -> tabList(screen, 0).getAdapter() != null && tabList(screen, 1).getAdapter() != null);
        assertEquals(messages, tabList(screen, 0).getAdapter().getItemCount());
        assertEquals(notices, tabList(screen, 1).getAdapter().getItemCount());
        TextView firstMessage = tabList(screen, 0).getChildAt(0).findViewById(R.id.txt_title);
        // Newest first: the top row of each tab must show the last entry in the server's list.
        // With 3 messages, the top row shows messages.get(2).
        assertEquals(server.data.messages.get(messages - 1).title, firstMessage.getText().toString());
        TextView firstNotice = tabList(screen, 1).getChildAt(0).findViewById(R.id.txt_title);
        assertEquals(server.data.notices.get(notices - 1).title, firstNotice.getText().toString());
        // GetMessageList sends UserId as a number, while GetUserNotifications sends it as a
        // string.
        assertEquals(Integer.parseInt(userId), server.records("GetMessageList").get(0).getInt("UserId"));
        assertEquals(userId, server.records("GetUserNotifications").get(0).getString("UserId"));

        TabLayout tabs = screen.findViewById(R.id.tab_inner_notif);
        // Only the general tab carries a badge; the notice tab's badge stays hidden.
        assertTrue(tabs.getTabAt(0).getBadge().isVisible());
        assertEquals(2, tabs.getTabAt(0).getBadge().getNumber());
        assertFalse(tabs.getTabAt(1).getBadge().isVisible());
    }

    @Test
    public void aGuestOpensTheGeneralTabWithoutACrash() throws Exception {
        // A guest has an empty UserId, which must go to the server as 0 rather than crash the
        // number parse.
        AppConfig.savePreference("UserId", "");
        InnerNotificationActivity screen = Robolectric.buildActivity(InnerNotificationActivity.class).setup().get();
        waitUntil(() -> tabList(screen, 0).getAdapter() != null);
        assertEquals(server.data.messages.size(), tabList(screen, 0).getAdapter().getItemCount());
        assertEquals(0, server.records("GetMessageList").get(0).getInt("UserId"));
    }

    /** The more icon of the general tab's row with this title, as a drawable resource id. */
    private static int generalIcon(String title) {
        InnerNotificationActivity screen = Robolectric.buildActivity(InnerNotificationActivity.class).setup().get();
        waitUntil(() -> withText(tabList(screen, 0), title) != null);
        ImageView more = ((View) withText(tabList(screen, 0), title).getParent()).findViewById(R.id.btn_more);
        return shadowOf(more.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aGeneralMessageShowsItsTextAndLosesItsNewIconOnceRead() {
        Data.Message message = server.data.messages.get(0);
        // An unread general message shows the red icon and a read one shows the light circle.
        // Opening it sends no Seen request, unlike the notices in tab 1.
        assertEquals(R.drawable.ic_action_red_more, generalIcon(message.title));
        InnerNotitficationDetail page = open(0, message.title);
        TextView text = page.findViewById(R.id.txt_notif_detail);
        waitUntil(() -> text.getText().toString().equals(message.text));
        assertEquals(0, server.count("Notification/Seen"));
        assertEquals(R.drawable.ic_more_light_circle, generalIcon(message.title));
    }

    @Test
    public void theTicketButtonOpensTheConcertLink() {
        // Type 0 is the concert notice. Its button opens the server's base URL, then "ticket/",
        // then the notice's target.
        Data.Notice concert = notice(0);
        InnerNotitficationDetail page = open(1, concert.title);
        waitUntilSeen(concert.id);
        Button ticket = page.findViewById(R.id.btn_inner_notif_action);
        assertEquals(View.VISIBLE, ticket.getVisibility());
        ticket.performClick();
        Intent link = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.baseUrl() + "ticket/" + concert.target, link.getDataString());
    }

    @Test
    public void aSongNotificationsPlayIconQueuesTheSongInTheService() {
        Data.Notice song = media(Data.MUSIC);
        InnerNotitficationDetail page = open(1, song.title);
        waitUntilSeen(song.id);
        View play = page.findViewById(R.id.iv_play_inner_notif);
        assertEquals(View.VISIBLE, play.getVisibility());
        // Single-element arrays let the lambdas store the started intent. The click is repeated on
        // every poll until a service start is recorded.
        Intent[] service = new Intent[1];
        waitUntil(() -> {
            play.performClick();
            return (service[0] = shadowOf(page).getNextStartedService()) != null;
        });
        assertEquals(SongService.class.getName(), service[0].getComponent().getClassName());
        // The play tap queues exactly one song, whose id is the notice's target.
        assertEquals(1, AppState.pendingItems.size());
        assertEquals(song.target, AppState.pendingItems.get(0).getId());
    }

    @Test
    public void aVideoNotificationsPlayIconOpensTheVideo() {
        Data.Notice video = media(Data.VIDEO);
        InnerNotitficationDetail page = open(1, video.title);
        View play = page.findViewById(R.id.iv_play_inner_notif);
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            play.performClick();
            return (started[0] = shadowOf(page).getNextStartedActivity()) != null;
        });
        assertEquals(VideoFirst.class.getName(), started[0].getComponent().getClassName());
        assertEquals(video.target, started[0].getIntExtra("Id", 0));
        // HasDownload must mirror the media's download flag; the default true makes a missing
        // extra fail whenever the flag is false.
        assertEquals(server.data.media(video.target).download, started[0].getBooleanExtra("HasDownload", true));
    }

    @Test
    public void aNewsNotificationsButtonOpensTheNews() {
        Data.Notice news = notice(2);
        InnerNotitficationDetail page = open(1, news.title);
        waitUntilSeen(news.id);
        Button more = page.findViewById(R.id.btn_inner_notif_action);
        Intent[] started = new Intent[1];
        // a tap before the news id has arrived opens news 0, as the code says
        waitUntil(() -> {
            more.performClick();
            started[0] = shadowOf(page).getNextStartedActivity();
            return started[0].getIntExtra("id", 0) == news.target;
        });
        assertEquals(NewsDetail.class.getName(), started[0].getComponent().getClassName());
    }

    /**
     * Returns the first notice of the given type, or fails the test at once when the fixture data
     * has none.
     */
    private Data.Notice notice(int type) {
        for (Data.Notice n : server.data.notices) if (n.type == type) return n;
        throw new AssertionError("no notification of type " + type);
    }

    /**
     * Type 1 marks media notices; the media record that the target points to decides music or
     * video.
     */
    private Data.Notice media(int kind) {
        for (Data.Notice n : server.data.notices) if (n.type == 1 && server.data.media(n.target).kind == kind) return n;
        throw new AssertionError("no media notification of kind " + kind);
    }

    @Test
    public void openingTheNotificationsAgainStartsNoNewRequestThreads() {
        Data.Notice concert = notice(0);
        open(1, concert.title);
        waitUntilSeen(concert.id);
        long threads = requestThreads();
        open(1, concert.title);
        waitUntil(() -> server.count("Notification/Seen") == 2);
        assertEquals(threads, requestThreads());
    }

    private static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
