/*
 * Tests of MainActivity's four tabs, its drawer entries and its search. Before each test,
 * storeFirstPages() saves the server's first pages where Intro's chain would leave them, so
 * MainActivity can build its tabs from ObjectKeys without running the chain. Each tab must show
 * its title and the first item of its stored page. Each drawer entry must start its screen, and a
 * submitted search must open ListActivity in search mode and hide the search view.
 */
package ir.evvovik.music.awatar.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import ir.evvovik.music.awatar.CoustomView.MaterialSearchView;
import ir.evvovik.music.awatar.DrawerMenu.ArchivePackage.Archive;
import ir.evvovik.music.awatar.DrawerMenu.ContactUs;
import ir.evvovik.music.awatar.DrawerMenu.Download.BatchesActivity;
import ir.evvovik.music.awatar.DrawerMenu.Profile.ProfileActivity;
import ir.evvovik.music.awatar.DrawerMenu.Settings;
import ir.evvovik.music.awatar.DrawerMenu.Subscription.OTPActivity;
import ir.evvovik.music.awatar.DrawerMenu.Subscription.OTPZero;
import ir.evvovik.music.awatar.DrawerMenu.Subscription.RegisterBeforeActivity;
import ir.evvovik.music.awatar.List.ListActivity;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.TestSupport;
import ir.evvovik.music.awatar.prefs.ObjectKeys;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends TestSupport {
    private MainActivity main;

    /** The four first pages as Intro's chain leaves them, then the main screen. */
    @Before
    public void openMainScreen() throws Exception {
        storeFirstPages();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Takes the first visible text from a stored page. The news page keeps its list under NewsID,
     * so the StNews of its first entry is used. Every other page keeps boxes under
     * ListFirstPageBoxs, so the Title of the first box's first wrapper is used.
     */
    private static String firstItem(String page) throws Exception {
        JSONObject json = new JSONObject(page);
        if (json.has("NewsID")) return json.getJSONArray("NewsID").getJSONObject(0).getString("StNews");
        return json.getJSONArray("ListFirstPageBoxs").getJSONObject(0).getJSONArray("ListBoxWrapers").getJSONObject(0).getString("Title");
    }

    @Test
    public void theFourTabsShowTheServersFirstPages() throws Exception {
        ObjectKeys keys = new ObjectKeys();
        String[] titles = {"صدای من", "ویدیو", "موزیک", "خبر"};
        // Tab order is game, video, music, news, which differs from the order of the ObjectKeys
        // getters. The items array is kept parallel to titles.
        String[] items = {firstItem(keys.getGameObject()), firstItem(keys.getVideoObject()), firstItem(keys.getMusicObject()), firstItem(keys.getNewsObject())};
        TabLayout tabs = main.findViewById(R.id.tabs_main);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            // Fetches the fragment at position i through the pager's adapter. tab and item are
            // copied into locals because the lambda needs effectively final values.
            Fragment tab = (Fragment) main.getViewPager().getAdapter().instantiateItem(main.getViewPager(), i);
            String item = items[i];
            waitUntil(() -> tab.getView() != null && withText(tab.getView(), item) != null);
        }
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        NavigationView drawer = main.findViewById(R.id.nav_main);
        // entries and screens are parallel arrays, so entry i must open screens[i].
        // performIdentifierAction with flags 0 runs the same handler as a tap.
        int[] entries = {R.id.nav_profile, R.id.nav_notifications, R.id.nav_archive, R.id.nav_downloads, R.id.nav_settings,
                R.id.nav_contact_us, R.id.nav_buy_subscription, R.id.nav_check_subscription, R.id.nav_register_before};
        Class<?>[] screens = {ProfileActivity.class, InnerNotificationActivity.class, Archive.class, BatchesActivity.class, Settings.class,
                ContactUs.class, OTPZero.class, OTPActivity.class, RegisterBeforeActivity.class};
        for (int i = 0; i < entries.length; i++) {
            drawer.getMenu().performIdentifierAction(entries[i], 0);
            // If an entry starts nothing, getNextStartedActivity returns null and the test fails
            // with an exception instead of an assertion.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aSearchOpensTheListInSearchMode() {
        // search() from TestSupport types and submits the query in the search view.
        shadowOf(main).clickMenuItem(R.id.action_search);
        MaterialSearchView search = main.findViewById(R.id.search_main);
        search(search, "بهار");
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        // The query travels as "Key". "iscoustom" must be false for search mode, and its default
        // of true makes a missing extra fail.
        assertEquals("بهار", list.getStringExtra("Key"));
        assertFalse(list.getBooleanExtra("iscoustom", true));
        assertEquals(View.GONE, search.getVisibility());
    }
}
