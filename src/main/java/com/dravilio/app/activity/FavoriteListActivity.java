/*
 * Shows the user's saved favorite songs, read through StorageUtil, with pull-to-refresh reloading
 * them and an empty-state message when there are none. The songs field is shared state: onCreate
 * fills it, each refresh replaces it, and the click listener reads it on every tap. Tapping a row
 * writes the current list and the tapped position back through StorageUtil, then asks the media
 * controller to play. A banner ad is loaded unless isProVersion reports true.
 */
package com.dravilio.app.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravilio.app.R;
import com.dravilio.app.adapter.SongFavoriteAdapter;
import com.dravilio.app.domain.Song;
import com.dravilio.app.fragment.MediaFragmentListener;
import com.dravilio.app.utils.StorageUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListActivity extends BaseActivity implements MediaFragmentListener {
    private ListView listViewSong;
    private List<Song> songs;
    private TextView txtNoFavorite;
    private SwipeRefreshLayout swipeContainer;
    private SongFavoriteAdapter adapterSong;
    private ProgressBar progressBarListSong;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_list);

        listViewSong = (ListView) findViewById(R.id.listView_songs);
        txtNoFavorite = (TextView) findViewById(R.id.txt_no_songs);
        progressBarListSong = (ProgressBar) findViewById(R.id.progressBar_list_song);
        // SRC_IN keeps the spinner's shape and replaces its colour with the app's primary colour.
        progressBarListSong.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        StorageUtil storage = new StorageUtil(getApplicationContext());
        // A null result is treated as an empty list, so later code can call isEmpty without a null
        // check.
        songs = storage.getFavoritesList();
        if (songs == null) {
            songs = new ArrayList<Song>();
        }
        adapterSong = new SongFavoriteAdapter(this, songs);
        listViewSong.setAdapter(adapterSong);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                StorageUtil storage = new StorageUtil(getApplicationContext());
                // Reassigning the field matters: the click listener reads songs on each tap, so
                // taps after a refresh use the reloaded list.
                songs = storage.getFavoritesList();
                if (songs == null) {
                    songs = new ArrayList<Song>();
                }

                adapterSong.clear();
                adapterSong.setSongs(songs);
                // Called after setSongs so the list redraws from the new data.
                adapterSong.notifyDataSetChanged();
                // Stops the spinner that the swipe gesture started.
                swipeContainer.setRefreshing(false);
                // Unlike onCreate, a refresh sets the empty-state text in both directions, hiding
                // it again once favorites exist.
                if (songs.isEmpty()) {
                    txtNoFavorite.setVisibility(View.VISIBLE);
                } else {
                    txtNoFavorite.setVisibility(View.GONE);
                }
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_red_light);

        listViewSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //play music
                StorageUtil storage = new StorageUtil(getApplicationContext());
                // The whole list and the tapped position are saved, e.g. tapping the third row
                // stores index 2 together with the full list.
                storage.storeAudio(songs);
                storage.storeAudioIndex(i);
                // Passes null because the override below ignores its argument.
                onMediaItemSelected(null);
            }
        });

        // Only ever shows the message here; when songs exist, its visibility is whatever the
        // layout sets.
        if (songs.isEmpty()) {
            txtNoFavorite.setVisibility(View.VISIBLE);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        // add ads
        showAds();
    }

    /**
     * Title requests from the listener interface are ignored on this screen.
     */
    @Override
    public void setToolbarTitle(CharSequence title) {

    }

    @Override
    public void onMediaItemSelected(MediaBrowserCompat.MediaItem item) {
        // Before the media browser connects there is no controller to ask.
        if (getSupportMediaController() != null) {
            // The media id is "0" whichever row was tapped; the chosen position reaches storage
            // only through the writes in the click listener.
            getSupportMediaController().getTransportControls().playFromMediaId("0", null);
        }
    }

    private void showAds() {
        final AdView mAdView = (AdView) findViewById(R.id.adView_song_favorite);
        // Pro users get the banner hidden and no ad request is made.
        if (isProVersion() == true) {
            mAdView.setVisibility(View.GONE);
        } else {
            // The completion callback does nothing, and the ad is requested right after without
            // waiting for it.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            mAdView.setVisibility(View.VISIBLE);
            // Hiding the banner on a failed load leaves no empty ad space on screen.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    // Gone the Ad if has error
                    mAdView.setVisibility(View.GONE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }
}
