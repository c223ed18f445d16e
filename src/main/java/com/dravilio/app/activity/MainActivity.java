package com.dravilio.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravilio.app.R;
import com.dravilio.app.fragment.AlbumSectionFragment;
import com.dravilio.app.fragment.HomeSectionFragment;
import com.dravilio.app.fragment.ListSongFragment;
import com.dravilio.app.fragment.MediaFragmentListener;
import com.dravilio.app.fragment.SingerSectionFragment;
import com.dravilio.app.remote.UrlUtils;
import com.google.android.material.tabs.TabLayout;

/**
 * The app's start: home, albums, singers and one song list per genre in tabs, with a search
 * field and the favourites in the toolbar.
 */
public class MainActivity extends BaseActivity implements MediaFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class)
                        .putExtra(SearchActivity.EXTRA_KEYWORD, query));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_favorites) {
            startActivity(new Intent(this, FavoriteListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final int[] titles = {R.string.title_home, R.string.title_albums, R.string.title_singers,
                R.string.title_genre_tai_tu, R.string.title_genre_cai_luong, R.string.title_genre_vong_co};

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new HomeSectionFragment();
                case 1:
                    return new AlbumSectionFragment();
                case 2:
                    return new SingerSectionFragment();
                case 3:
                    return ListSongFragment.newInstance(UrlUtils.GENRE_TAI_TU_ID);
                case 4:
                    return ListSongFragment.newInstance(UrlUtils.GENRE_CAI_LUONG_ID);
                default:
                    return ListSongFragment.newInstance(UrlUtils.GENRE_VONG_CO_ID);
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }
}
