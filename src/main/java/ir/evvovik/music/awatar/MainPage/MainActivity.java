/*
 * onCreate wires four parts in order: the toolbar with its drawer toggle, the pager with its tab
 * bar, the search view and the drawer menu. The drawer maps a menu id to a screen class through
 * drawerScreen. The options menu either opens the search view or forwards refresh to the tab in
 * front. Back closes the search view, then the drawer, before leaving.
 */
package ir.evvovik.music.awatar.MainPage;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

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
import ir.evvovik.music.awatar.Utility.ThemeHelper;

/**
 * Main screen, opened by Intro at the end of its chain: the four tabs of MainPagerAdapter under a
 * tab bar, the mini player, a search view that opens ListActivity in search mode, and a drawer
 * with the screens that nothing else opens. The tabs' adapters reach this pager through
 * getViewPager.
 */
public class MainActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private DrawerLayout drawerLayout;
    private MaterialSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applySavedTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_main);
        // Calling syncState after adding the listener makes the toolbar icon match the drawer's
        // current open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Tabs 0 game, 1 video, 2 music, 3 news; all four stay loaded.
        viewPager = (ViewPager) findViewById(R.id.vp_main);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // The limit is the page count minus one; for example, 4 pages give 3, so no tab is
        // destroyed while swiping away from it.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_main);
        // Tab titles come from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        // A submitted query opens ListActivity in search mode (iscoustom false, Id 0: all media).
        searchView = (MaterialSearchView) findViewById(R.id.search_main);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent searchIntent = new Intent(MainActivity.this, ListActivity.class);
                searchIntent.putExtra("iscoustom", false);
                searchIntent.putExtra("Key", query);
                searchIntent.putExtra("Id", 0);
                startActivity(searchIntent);
                // Returning false makes MaterialSearchView close itself and clear its text once
                // the list screen is started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing here; only a submit triggers a search.
                return false;
            }
        });

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_main);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Every item closes the drawer and opens a screen; returning true marks the item
                // as handled.
                drawerLayout.closeDrawers();
                startActivity(new Intent(MainActivity.this, drawerScreen(item.getItemId())));
                return true;
            }
        });
    }

    private Class<?> drawerScreen(int itemId) {
        if (itemId == R.id.nav_profile) return ProfileActivity.class;
        if (itemId == R.id.nav_notifications) return InnerNotificationActivity.class;
        if (itemId == R.id.nav_archive) return Archive.class;
        if (itemId == R.id.nav_downloads) return BatchesActivity.class;
        if (itemId == R.id.nav_settings) return Settings.class;
        if (itemId == R.id.nav_contact_us) return ContactUs.class;
        if (itemId == R.id.nav_buy_subscription) return OTPZero.class;
        if (itemId == R.id.nav_check_subscription) return OTPActivity.class;
        // Any id not listed above, including an unknown one, opens RegisterBeforeActivity.
        return RegisterBeforeActivity.class;
    }

    /**
     * Returns the pager set in onCreate; it is null before onCreate runs.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            searchView.showSearch();
            return true;
        }
        // The tabs handle menu_refresh themselves: it goes to the one in front.
        if (item.getItemId() == R.id.menu_refresh) {
            // instantiateItem with the current index returns the adapter's fragment for the
            // visible tab, and that fragment's own onOptionsItemSelected result is returned.
            Fragment currentTab = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            return currentTab.onOptionsItemSelected(item);
        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time: the open search view first, then an open drawer, and
        // only then does it leave the screen.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
