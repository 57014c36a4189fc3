/*
 * Shows a two-tab notification screen. onCreate applies the saved theme, inflates the layout,
 * wires the back button and then builds the tabs, whose pages come from GeneralArtistPagerAdapter
 * and whose badges show counts stored under the SimpleNotifCount and ArtistNotifCount preferences.
 * onResume logs a screen event through the application singleton.
 */
package ir.evvovik.music.awatar.MainPage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.ThemeHelper;
import ir.evvovik.music.awatar.app.MyApplication;

public class InnerNotificationActivity extends AppCompatActivity {

    private void setupTabs() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_inner_notif);
        TabLayout tabs = (TabLayout) findViewById(R.id.tab_inner_notif);

        // Create an adapter that knows which fragment should be shown on each page
        viewPager.setAdapter(new GeneralArtistPagerAdapter(getSupportFragmentManager()));

        // Connect the tabs and the view pager
        tabs.setupWithViewPager(viewPager);

        // Badges are fetched only after setupWithViewPager, because that call creates the tabs
        // from the adapter's pages; before it, getTabAt would have no tab to return.
        BadgeDrawable simpleBadge = tabs.getTabAt(0).getOrCreateBadge();
        BadgeDrawable artistBadge = tabs.getTabAt(1).getOrCreateBadge();

        String simpleCount = AppConfig.getPreference("SimpleNotifCount");
        String artistCount = AppConfig.getPreference("ArtistNotifCount");

        // The checks short-circuit, so parsing runs only on a non-null value that is neither the
        // literal "null" nor empty; "3" shows a badge reading 3, while "0" hides it.
        if (simpleCount != null && !simpleCount.equals("null") && !simpleCount.equals("") && Integer.valueOf(simpleCount) > 0) {
            simpleBadge.setVisible(true);
            simpleBadge.setNumber(Integer.valueOf(simpleCount));
        } else {
            simpleBadge.setVisible(false);
        }

        if (artistCount != null && !artistCount.equals("null") && !artistCount.equals("") && Integer.valueOf(artistCount) > 0) {
            artistBadge.setVisible(true);
            artistBadge.setNumber(Integer.valueOf(artistCount));
        } else {
            artistBadge.setVisible(false);
        }
    }

    private void setupBackButton() {
        ImageView backButton = (ImageView) findViewById(R.id.imageview_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        ThemeHelper.applySavedTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_notification_layout);

        setupBackButton();
        setupTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the event is logged again each time the user returns here, not
        // only on first creation.
        MyApplication.getInstance().logSelectContentSecond("صفحه اصلی نوتیف");
    }
}
