/*
 * Shows a paged list of songs for one genre, fetched as JSON over HTTP, and starts playback from a
 * tapped row. onCreateView builds the list and requests the first page, the scroll listener
 * requests later pages, and a swipe clears the list and reloads page one. All three go through
 * loadSong and doLoadSong, which append parsed songs to the shared songs list and refresh the
 * adapter. A tap saves a window of songs and a start index through StorageUtil, tells the host
 * activity, and opens the full-screen player, sometimes behind an interstitial ad. Media
 * controller callbacks are registered on connect and dropped in onStop.
 */
package com.dravilio.app.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.dravilio.app.R;
import com.dravilio.app.activity.FullScreenPlayerActivity;
import com.dravilio.app.adapter.SongAdapter;
import com.dravilio.app.app.AppController;
import com.dravilio.app.domain.Song;
import com.dravilio.app.remote.UrlUtils;
import com.dravilio.app.ui.EndlessScrollListener;
import com.dravilio.app.utils.ConverterUtils;
import com.dravilio.app.utils.LogHelper;
import com.dravilio.app.utils.NetworkHelper;
import com.dravilio.app.utils.StorageUtil;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement MediaFragmentListener, because onStart and the item click
 * listener cast it to that type; domainNameApi, isProVersion and inscreaseSongPlay are inherited
 * from the base class.
 */
public class ListSongFragment extends AbstractFragmentBspn {
    private static final String ARG_GENRE_ID = "genreId";
    private static final String TAG = "ListSongFragment";

    private int genreId;
    private ProgressBar progressBarListSong;
    private ListView listViewSong;
    /**
     * Held on the fragment rather than the view, so it outlives a view rebuild; onCreateView then
     * reuses it and skips the first-page request.
     */
    private List<Song> songs;
    private SongAdapter adapterSong;
    /**
     * Set false when a page comes back empty, which stops loadNextDataFromApi from sending more
     * requests; only a swipe-refresh response sets it true again.
     */
    private boolean loadable = true;
    /**
     * Stays null until an ad has loaded, and is set back to null once it is shown or fails to
     * load, so displayInterstitial can test it before showing.
     */
    private InterstitialAd interstitial;
    private SwipeRefreshLayout swipeContainer;

    public ListSongFragment() {
    }

    /**
     * onCreateView reads genreId from the arguments, so the fragment has to be created here and
     * not through the bare constructor.
     */
    public static ListSongFragment newInstance(int genreId) {
        ListSongFragment fragment = new ListSongFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_GENRE_ID, genreId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected FragmentActivity getCurrentActivity() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_song, container, false);
        genreId = getArguments().getInt(ARG_GENRE_ID);
        listViewSong = view.findViewById(R.id.listView_songs);
        progressBarListSong = view.findViewById(R.id.progressBar_list_song);
        progressBarListSong.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        if (songs == null) {
            songs = new ArrayList<>();
        }
        adapterSong = new SongAdapter(getActivity(), songs, false);
        listViewSong.setAdapter(adapterSong);
        // A non-empty list means the data survived from an earlier view, so nothing is fetched
        // again.
        if (songs.isEmpty()) {
            // The URL begins with a literal token that doLoadSong replaces with domainNameApi
            // before the request is sent.
            String url = String.format("%s/song/getSongByGenre?type=%s&pageNumber=%s",
                    "domain_name_api", genreId, UrlUtils.DEFAULT_PAGE_NUMBER);
            loadSong(adapterSong, url, songs, progressBarListSong, true);
        }


        listViewSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Queue a window of up to ten songs around the clicked one
                List<Song> arrSongs = new ArrayList<>();
                int startIndex;
                int offset = 0;
                // Small lists are queued whole, with the tap position as the index; for example,
                // seven songs with row 4 tapped gives all seven and offset 4.
                if (songs.size() <= 10) {
                    arrSongs = songs;
                    offset = position;
                } else {
                    startIndex = position;
                    // subList excludes its end index, so a window that is not cut off by the
                    // list's end holds nine songs starting at the tap; for example, 25 songs with
                    // row 3 tapped gives subList(3, 12) and offset 0.
                    int stopIndex = position + 9;
                    if (stopIndex > songs.size()) {
                        stopIndex = songs.size();
                    }
                    int space = stopIndex - startIndex;
                    // Near the end the window is pushed back; for example, 25 songs with row 20
                    // tapped gives stop 25 and space 5, so start becomes 20 - 5 = 15, the window
                    // is subList(15, 25) and offset is 5.
                    if (space < 9) {
                        startIndex -= (10 - space);
                        if (startIndex < 0) {
                            startIndex = 0;
                        }
                        offset = position - startIndex;
                    }
                    arrSongs = songs.subList(startIndex, stopIndex);
                }
                // The window and the index are saved before the host is notified, and the
                // notification carries a null item.
                StorageUtil storage = new StorageUtil(getContext());
                storage.storeAudio(arrSongs);
                storage.storeAudioIndex(offset);
                ((MediaFragmentListener) getActivity()).onMediaItemSelected(null);
                // In every branch offset points at the tapped song inside arrSongs, so the play
                // count goes to that song.
                inscreaseSongPlay(arrSongs.get(offset).getSongID());
                displayInterstitial();

            }
        });

        listViewSong.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Each page the scroll listener reports turns into a request for that page number
                // of the same genre.
                loadNextDataFromApi(page);
                return true;
            }
        });
        swipeContainer = view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchTimelineAsync();
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_red_light);
        // Also loads the interstitial, but only for non-pro users.
        showAds(view);
        return view;
    }

    private void showAds(View view) {
        final AdView mAdView = view.findViewById(R.id.adView_song_singer);
        // Pro users get no banner and no interstitial; displayInterstitial checks isProVersion
        // first as well, so interstitial is never used for them.
        if (isProVersion()) {
            mAdView.setVisibility(View.GONE);
            return;
        }
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView.setVisibility(View.VISIBLE);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failed banner load hides the view rather than leaving it blank.
                mAdView.setVisibility(View.GONE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        setupInterstitial();
    }

    private void setupInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // This runs once per onCreateView, and nothing here loads another ad after one is shown.
        // Until the view is rebuilt, later taps that reach the threshold find interstitial null
        // and go straight to the player.
        InterstitialAd.load(getActivity(),
                getString(R.string.ads_interstitial_admob), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The interstitial reference will be null until
                        // an ad is loaded.
                        interstitial = interstitialAd;
                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                // Dismissing the ad and failing to show it both continue to the
                                // player, so a tap that triggers the ad still ends on the player
                                // screen.
                                gotoFullScreen();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                                gotoFullScreen();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                interstitial = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitial = null;
                    }
                });
    }

    /**
     * Counts taps in storage; with NB_CLICK_SONG at 3, the first three taps store 1, 2 and 3 and
     * open the player directly, and the fourth shows the ad and resets the count to 0.
     */
    private void displayInterstitial() {
        if (isProVersion()) {
            gotoFullScreen();
        } else {
            StorageUtil storage = new StorageUtil(getContext());
            int nClick = storage.loadNumberClickSong();
            if (nClick >= UrlUtils.NB_CLICK_SONG) {
                if (interstitial != null) {
                    // The count is reset only when an ad is actually shown; without a loaded ad it
                    // stays at the threshold, so every later tap tries again.
                    storage.storeNumberClickSong(0);
                    // The player is not opened here; the full-screen callbacks open it after the
                    // ad closes or fails.
                    interstitial.show(getActivity());
                } else {
                    gotoFullScreen();
                }
            } else {
                storage.storeNumberClickSong(nClick + 1);
                gotoFullScreen();
            }
        }
    }

    private void gotoFullScreen() {
        // Ad callbacks can arrive after the fragment has left its activity; with no context the
        // player is not started.
        if (getContext() != null) {
            Intent i = new Intent(getContext(), FullScreenPlayerActivity.class);
            // SINGLE_TOP reuses the player if it is already on top instead of stacking another
            // copy.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
            // Before the media browser connects there is no controller, and so no metadata.
            MediaMetadataCompat metadata = controller == null ? null : controller.getMetadata();
            if (metadata != null) {
                // The current media description is passed only when the controller has metadata.
                i.putExtra("com.example.android.uamp.CURRENT_MEDIA_DESCRIPTION", metadata.getDescription());
            }
            startActivity(i);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers at once only if the browser is already connected; onConnected is public and
        // does the same registration whenever it is called later.
        MediaBrowserCompat mediaBrowser = ((MediaFragmentListener) getActivity()).getMediaBrowser();
        if (mediaBrowser.isConnected()) {
            onConnected();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the registration done in onConnected, so callbacks stop while the fragment is
        // stopped.
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.unregisterCallback(mMediaControllerCallback);
        }
    }

    /**
     * Both overrides only log; null metadata is ignored before its description is read.
     */
    private final MediaControllerCompat.Callback mMediaControllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    super.onMetadataChanged(metadata);
                    if (metadata == null) {
                        return;
                    }
                    LogHelper.d(TAG, "Received metadata change to media ",
                            metadata.getDescription().getMediaId());
                }

                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    super.onPlaybackStateChanged(state);
                    LogHelper.d(TAG, "Received state change: ", state);
                }
            };

    public void onConnected() {
        // A detached fragment has no activity to get a controller from, so it registers nothing.
        if (isDetached()) {
            return;
        }
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.registerCallback(mMediaControllerCallback);
        }
    }

    private void loadNextDataFromApi(int page) {
        // After an empty page this is a no-op until a swipe refresh sets loadable back to true.
        if (!loadable) {
            return;
        }
        String nextPageUrl = String.format("%s/song/getSongByGenre?type=%s&pageNumber=%s",
                "domain_name_api", genreId, page);
        // Passing true shows the progress bar, and results are appended after the songs already
        // loaded.
        loadSong(adapterSong, nextPageUrl, songs, progressBarListSong, true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void fetchTimelineAsync() {
        // Offline nothing can be fetched: the list is kept and the spinner stops.
        if (!NetworkHelper.isOnline(getActivity())) {
            swipeContainer.setRefreshing(false);
            return;
        }
        // The swipe spinner is the indicator during a refresh, so the central progress bar is
        // hidden.
        progressBarListSong.setVisibility(View.GONE);
        // The list is emptied before the request, so the response fills it from page one; the
        // adapter is notified only when the response arrives.
        songs.clear();
        String url = String.format("%s/song/getSongByGenre?type=%s&pageNumber=%s",
                "domain_name_api", genreId, UrlUtils.DEFAULT_PAGE_NUMBER);
        // Passing false makes the response stop the swipe spinner and set loadable back to true.
        loadSong(adapterSong, url, songs, progressBarListSong, false);
    }


    private void loadSong(final BaseAdapter adapter, final String url, final List<Song> songs, final ProgressBar progressBar, final boolean showProgressBar) {
        // Offline, or with no domainNameApi, this returns without touching the progress bar or the
        // swipe spinner.
        if (!NetworkHelper.isOnline(getActivity())) {
            return;
        }
        if (domainNameApi != null) {
            doLoadSong(showProgressBar, progressBar, url, songs, adapter);
        }
    }

    private void doLoadSong(final boolean showProgressBar, final ProgressBar progressBar, final String url, final List<Song> songs, final BaseAdapter adapter) {
        if (showProgressBar) {
            progressBar.setVisibility(View.VISIBLE);
        }
        JsonArrayRequest arrayRequest = new JsonArrayRequest(url.replace("domain_name_api", domainNameApi),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty page marks the end of the data for paging, but the adapter is
                        // still notified below.
                        if (response.length() == 0) {
                            loadable = false;
                        }
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonSong = response.getJSONObject(i);
                                // Items that buildSong returns as null are skipped, and a
                                // JSONException on one item is printed while the loop goes on to
                                // the rest.
                                Song song = ConverterUtils.buildSong(jsonSong);
                                if (song != null) {
                                    songs.add(song);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // showProgressBar tells a page load, which only hides the bar, from a
                        // swipe refresh, which stops the spinner and re-enables paging.
                        if (showProgressBar) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            swipeContainer.setRefreshing(false);
                            loadable = true;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error both indicators are cleared and loadable is left as it was,
                // so the next scroll can retry.
                progressBar.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(arrayRequest);
    }

}
