/*
 * Feeds a two-tab ViewPager: index 0 is SimpleNotificationFragment and index 1 is
 * NotificationFragment, and getPageTitle gives each its label. As a FragmentPagerAdapter it keeps
 * the fragments it has created, so getItem normally runs once per page.
 */
package ir.evvovik.music.awatar.MainPage;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class GeneralArtistPagerAdapter extends FragmentPagerAdapter{


    public GeneralArtistPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return SimpleNotificationFragment.newInstance();
        }
        else if(position == 1){
            return NotificationFragment.newInstance();
        }
        // Reached only for an index past the 2 that getCount reports; getPageTitle answers such an
        // index with an empty string.
        return null;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0)
            return "عمومی";
        else if (position == 1)
            return "هنرمندان";
        return "";
    }
}
