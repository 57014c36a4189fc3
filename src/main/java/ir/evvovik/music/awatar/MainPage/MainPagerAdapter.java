/*
 * Supplies the four main tabs to a ViewPager. getItem builds a fragment for index 0 to 3 from the
 * game, video, music and news packages, and getPageTitle gives the matching label. As a
 * FragmentStatePagerAdapter it may destroy pages that are off screen and call getItem again later,
 * so each call makes a fresh instance.
 */
package ir.evvovik.music.awatar.MainPage;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * getCount returns this value, so it must match the number of cases in getItem and
     * getPageTitle.
     */
    private final int pageCount = 4;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return ir.evvovik.music.awatar.Game.GameFragment.newInstance();

            case 1:
                return ir.evvovik.music.awatar.VideoTab.VideoListFragment.newInstance();
            case 2:
                return ir.evvovik.music.awatar.MusicTab.MusicListFragment.newInstance();
            case 3:
                return ir.evvovik.music.awatar.NewsPackage.Model.NewsFragment.newInstance();

        }
        // Reached only for an index outside 0 to 3, which getCount keeps the pager from asking
        // for; getPageTitle returns an empty string in the same case.
        return null;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "صدای من";

            case 1:
                return "ویدیو";
            case 2:
                return "موزیک";
            case 3:
                return "خبر";
        }
        return "";
    }
}
