package com.dravilio.app.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravilio.app.R;
import com.dravilio.app.fragment.AlbumSearchFragment;
import com.dravilio.app.fragment.ListSongSearchFragment;
import com.dravilio.app.fragment.MediaFragmentListener;
import com.dravilio.app.fragment.SingerSearchFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * Songs, albums and singers found for the keyword that came with the launching intent. A new
 * keyword typed here goes to each of the three result lists.
 */
public class SearchActivity extends BaseActivity implements IKeywordFromActivity, MediaFragmentListener {
    public static final String EXTRA_KEYWORD = "KEYWORD";

    private String keyword;
    // The fragments the pager shows: after a rebuild, the restored ones (see instantiateItem).
    private ListSongSearchFragment songFragment = ListSongSearchFragment.newInstance();
    private AlbumSearchFragment albumFragment = new AlbumSearchFragment();
    private SingerSearchFragment singerFragment = new SingerSearchFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(keyword);

        ViewPager viewPager = findViewById(R.id.pager);
        // All three result lists keep their views, so each can take a new keyword.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new ResultsPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                keyword = query;
                getSupportActionBar().setTitle(keyword);
                songFragment.searchData(query);
                albumFragment.searchData(query);
                singerFragment.searchData(query);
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
    public String getKeyword() {
        return keyword;
    }

    private class ResultsPagerAdapter extends FragmentPagerAdapter {
        ResultsPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return songFragment;
                case 1:
                    return albumFragment;
                default:
                    return singerFragment;
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    songFragment = (ListSongSearchFragment) fragment;
                    break;
                case 1:
                    albumFragment = (AlbumSearchFragment) fragment;
                    break;
                default:
                    singerFragment = (SingerSearchFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.title_songs);
                case 1:
                    return getString(R.string.title_albums);
                default:
                    return getString(R.string.title_singers);
            }
        }
    }
}
