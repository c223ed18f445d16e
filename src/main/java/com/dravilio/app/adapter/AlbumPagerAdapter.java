package com.dravilio.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dravilio.app.R;
import com.dravilio.app.app.AppController;
import com.dravilio.app.fragment.AlbumDetailHomeFragment;
import com.dravilio.app.fragment.AlbumRelateFragment;

/**
 * The album screen's two tabs: the album's songs, then related albums.
 */
public class AlbumPagerAdapter extends FragmentPagerAdapter {

    public AlbumPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new AlbumDetailHomeFragment();
        }
        return new AlbumRelateFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return AppController.getInstance().getString(R.string.title_songs);
        }
        return AppController.getInstance().getString(R.string.title_related);
    }
}
