/*
 * Feeds a pager with one MusicPlayerFragment per entry of the shared AppState.pendingItems list.
 * Every page gets the same download flag. Both the page count and each page's song are read from
 * that list at call time, so the adapter's view of the pages follows whatever the list holds when
 * the pager asks.
 */
package ir.evvovik.music.awatar.MusicTab.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ir.evvovik.music.awatar.MusicTab.MusicPlayerFragment;
import ir.evvovik.music.awatar.Utility.AppState;

public class MusicPagerAdapter extends FragmentStatePagerAdapter {

    private boolean downloadEnabled = false;
    private int tabIndex;

    public MusicPagerAdapter(FragmentManager fragmentManager,
                             final boolean downloadEnabled, final int tabId) {

        super(fragmentManager);
        this.downloadEnabled = downloadEnabled;
        tabIndex = tabId;
    }

    @Override
    public Fragment getItem(final int position) {

        // position indexes pendingItems directly, so it must be below the list's current size. A
        // new fragment is built for each request.
        return MusicPlayerFragment.newInstance(AppState.pendingItems.get(position),
                downloadEnabled);
    }

    @Override
    public int getCount() {

        return AppState.pendingItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container,int position) {

        return super.instantiateItem(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // A page matches when its fragment's root view is the view the pager asks about. A null
        // object never matches.
        return object != null && ((Fragment) object).getView() == view;
    }
}
