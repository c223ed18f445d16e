/*
 * Hosts an album screen whose tabbed pager is filled by AlbumPagerAdapter and whose title is the
 * name of the Album passed in the launching intent under "SELECTED_ALBUM". The album read once in
 * onCreate is kept in a field and handed to fragments through getAlbum. Selecting a media item
 * forwards a play request to the media controller, which exists only once the media browser has
 * connected.
 */
package com.dravilio.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.dravilio.app.R;
import com.dravilio.app.adapter.AlbumPagerAdapter;
import com.dravilio.app.domain.Album;
import com.dravilio.app.fragment.AlbumDetailHomeFragment;
import com.dravilio.app.fragment.MediaFragmentListener;
import com.dravilio.app.utils.LogHelper;
import com.google.android.material.tabs.TabLayout;

public class AlbumActivity extends BaseActivity implements MediaFragmentListener, AlbumDetailHomeFragment.IGetAlbumInfoFromActivity {
    private static final String TAG = LogHelper.makeLogTag(AlbumActivity.class);

    private AlbumPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private Album album;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogHelper.d(TAG, "Activity onCreate");

        setContentView(R.layout.activity_album);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The adapter gets the support fragment manager, so its pages are fragments of this
        // activity; the TabLayout then builds its tabs from the pager's adapter.
        mSectionsPagerAdapter = new AlbumPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs_album);
        tabLayout.setupWithViewPager(mViewPager);

        // Null when the intent has no such extra; the title then keeps its default and getAlbum
        // returns null.
        album = (Album) getIntent().getSerializableExtra("SELECTED_ALBUM");
        if (album != null) {
            // Works because the toolbar was installed as the action bar above.
            getSupportActionBar().setTitle(album.getAlbumName());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onMediaControllerConnected() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only logs; the album and title keep the values from the intent that created the
        // activity.
        LogHelper.d(TAG, "onNewIntent, intent=" + intent);
    }

    @Override
    public void onMediaItemSelected(MediaBrowserCompat.MediaItem item) {
        // The item argument is not used; playback is always requested with media id "0".
        // Before the media browser connects there is no controller to ask.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).getTransportControls().playFromMediaId("0", null);
        }
    }

    @Override
    public void setToolbarTitle(CharSequence title) {
        LogHelper.d(TAG, "Setting toolbar title to ", title);
        // A null title falls back to the app name string.
        if (title == null) {
            title = getString(R.string.app_name);
        }
        setTitle(title);
    }

    @Override
    public Album getAlbum() {
        // May be null if the activity was started without the SELECTED_ALBUM extra, so callers
        // must handle that case.
        return this.album;
    }
}
