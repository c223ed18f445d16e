/*
 * Shows song search results for a keyword taken from the host activity, fetching them page by page
 * as JSON arrays over Volley and appending them to one shared list behind a list adapter. The
 * first page loads when the view is created, when the list is pulled to refresh, and when
 * searchData gives a new keyword; later pages load as the list scrolls, until a page comes back
 * empty. Tapping a song stores a window of nearby songs and the tapped index, then opens the
 * full-screen player, sometimes after an interstitial ad. The media controller callback is
 * registered in onStart or onConnected and unregistered in onStop.
 */
package com.dravilio.app.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.dravilio.app.R;
import com.dravilio.app.activity.FullScreenPlayerActivity;
import com.dravilio.app.activity.IKeywordFromActivity;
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
import com.google.android.gms.ads.AdRequest;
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
 * Lists the songs matching the search keyword, loading further pages as the list is scrolled.
 */
public class ListSongSearchFragment extends AbstractFragmentBspn {

    private static final String TAG = "ListSongFragment";

    private ListView listViewSong;
    private TextView textViewMsg;

    private ProgressBar progressBarListSong;
    private SwipeRefreshLayout swipeContainer;
    private String keyword;

    /**
     * Backing list shared by the adapter and every load; it is only created when null, so it
     * outlives a recreated view and its songs are shown again without a new request.
     */
    private List<Song> songs;
    /**
     * Gate for scroll paging: an empty page sets it false, while a pull to refresh (on response)
     * and searchData set it back to true.
     */
    private boolean loadable = true;
    private SongAdapter adapterSong;
    /**
     * Holds a loaded ad only between its load and its showing; null before loading, after a failed
     * load and once shown.
     */
    private InterstitialAd interstitial;

    public ListSongSearchFragment() {
    }

    public static ListSongSearchFragment newInstance() {
        return new ListSongSearchFragment();
    }

    @Override
    protected FragmentActivity getCurrentActivity() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_song_search, container, false);

        // The host activity has to implement IKeywordFromActivity, and for clicks and onStart also
        // MediaFragmentListener; otherwise these casts throw ClassCastException.
        keyword = ((IKeywordFromActivity) getActivity()).getKeyword();

        listViewSong = (ListView) rootView.findViewById(R.id.listView_songs);
        textViewMsg = (TextView) rootView.findViewById(R.id.error_message);

        progressBarListSong = (ProgressBar) rootView.findViewById(R.id.progressBar_list_song);
        progressBarListSong.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary),
                        PorterDuff.Mode.SRC_IN);

        if (songs == null) {
            songs = new ArrayList<>();
        }
        adapterSong = new SongAdapter(getActivity(), songs, true);
        listViewSong.setAdapter(adapterSong);

        // Only a fresh, empty list triggers the first request; a reused list keeps its songs.
        if (songs.isEmpty()) {
            loadSong(adapterSong, String.format("%s/song/searchSong?key=%s&pageNumber=%s", "domain_name_api", AlbumSearchFragment.encodeKeyword(keyword), UrlUtils.DEFAULT_PAGE_NUMBER), songs, progressBarListSong, true);
        }
        // The listener reports the page number to load; each request appends to songs rather than
        // replacing them.
        listViewSong.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                loadNextDataFromApi(page);
                return true;
            }
        });
        listViewSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Queue a window of up to 10 songs around the clicked one
                int currentIndex = 0;
                List<Song> newList = null;
                // Example with 25 songs and position 20: endIndex becomes 25, bufferElement 5, so
                // 5 songs are taken from before the tap, giving subList(15, 25) with currentIndex
                // 5, which is song 20. When 9 songs follow the tap, the window starts at it and
                // currentIndex stays 0.
                if (songs.size() <= 10) {
                    newList = songs;
                    currentIndex = position;
                } else {
                    int endIndex = position + 9;
                    if (endIndex > songs.size()) endIndex = songs.size();

                    int bufferElement = endIndex - position;
                    if (bufferElement < 9) {
                        int eleOfBeginIndex = 10 - bufferElement;
                        position -= eleOfBeginIndex;
                        if (position < 0) position = 0;
                        currentIndex = eleOfBeginIndex;
                    }
                    // subList is a view over songs, so the stored queue is built from the same
                    // objects the list shows.
                    newList = songs.subList(position, endIndex);
                }
                StorageUtil storage = new StorageUtil(getContext());
                // The queue and its index are stored before onMediaItemSelected, so whatever reads
                // them afterwards finds this click's selection.
                storage.storeAudio(newList);
                storage.storeAudioIndex(currentIndex);

                ((MediaFragmentListener) getActivity()).onMediaItemSelected(null);
                // currentIndex indexes into newList, not songs, so this is the tapped song's ID.
                inscreaseSongPlay(newList.get(currentIndex).getSongID());

                displayInterstitial();
            }
        });

        swipeContainer =
                (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchTimelineAsync();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_red_light);

        // The empty listener means nothing waits for initialization; the interstitial load starts
        // straight after.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // This is the only call that loads an ad, so once an ad is shown no new one is loaded
        // until the view is created again.
        setupInterstitial();

        return rootView;
    }

    private void setupInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit ID comes from a string resource; the result arrives later through the
        // callback below, not synchronously.
        InterstitialAd.load(getActivity(),getString(R.string.ads_interstitial_admob), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The interstitial reference will be null until
                        // an ad is loaded.
                        interstitial = interstitialAd;
                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                // The player opens after the ad closes (or fails to show), so the
                                // ad does not hide the player.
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
     * Pro users always go straight to the player. For others a stored click counter rises by one
     * per tap until it reaches UrlUtils.NB_CLICK_SONG; the next tap shows the ad and resets the
     * counter to 0. If no ad is loaded by then, the counter is not reset, so every later tap tries
     * again until one is ready.
     */
    private void displayInterstitial() {
        if (isProVersion()) {
            gotoFullScreen();
            return;
        }
        StorageUtil storage = new StorageUtil(getContext());
        int numberClicked = storage.loadNumberClickSong();
        if (numberClicked < UrlUtils.NB_CLICK_SONG) {
            numberClicked++;
            storage.storeNumberClickSong(numberClicked);
            gotoFullScreen();
        }
        else {
            if (interstitial != null) {
                storage.storeNumberClickSong(0);
                // gotoFullScreen is not called here; the ad's dismiss or failure callback opens
                // the player instead.
                interstitial.show(getActivity());
            }
            else {
                gotoFullScreen();
            }
        }
    }

    private void gotoFullScreen() {
        Intent fsplayerIntent = new Intent(getActivity(), FullScreenPlayerActivity.class);
        // SINGLE_TOP reuses a player already at the top of the stack instead of stacking a second
        // one.
        fsplayerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        // Before the media browser connects there is no controller, and so no metadata.
        MediaMetadataCompat metadata = controller == null ? null : controller.getMetadata();
        if (metadata != null) {
            // The description is only attached when the controller already has metadata; the
            // player is opened either way.
            fsplayerIntent.putExtra(
                    "com.example.android.uamp.CURRENT_MEDIA_DESCRIPTION",
                    metadata.getDescription());
        }
        startActivity(fsplayerIntent);
    }


    @Override
    public void onStart() {
        super.onStart();

        // Register for controller callbacks if the media browser is already connected
        if (((MediaFragmentListener) getActivity()).getMediaBrowser().isConnected()) {
            this.onConnected();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here mirrors the registration in onConnected, so the callback is not left
        // attached to the controller while the fragment is stopped.
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.unregisterCallback(mMediaControllerCallback);
        }
    }

    // Logs metadata and playback state changes received from the MediaController.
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
                public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
                    super.onPlaybackStateChanged(state);
                    LogHelper.d(TAG, "Received state change: ", state);

                }
            };

    public void onConnected() {

        // A detached fragment has no activity to take a controller from, so registration is
        // skipped.
        if (isDetached()) {
            return;
        }

        // Register a listener
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.registerCallback(mMediaControllerCallback);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /*Handle loading item*/
    private void loadNextDataFromApi(int offset) {
        // This is false after an empty page, so no further pages are requested until a pull to
        // refresh or a new keyword sets it back.
        if (!loadable) {
            return;
        }
        // The offset from the scroll listener is sent as pageNumber, while the keyword is encoded
        // through AlbumSearchFragment's helper, as in every other request here.
        loadSong(adapterSong, String.format("%s/song/searchSong?key=%s&pageNumber=%s", "domain_name_api", AlbumSearchFragment.encodeKeyword(keyword), offset), songs, progressBarListSong, true);
    }

    public void fetchTimelineAsync() {
        // Offline nothing can be fetched: the results are kept and the spinner stops.
        if (!NetworkHelper.isOnline(getActivity())) {
            swipeContainer.setRefreshing(false);
            return;
        }
        // The pull-to-refresh spinner shows progress instead, which is why false is passed as
        // isVisibleProgress below.
        progressBarListSong.setVisibility(View.GONE);
        // The list is emptied before the request, and the adapter is only notified once the
        // response arrives.
        songs.clear();
        loadSong(adapterSong, String.format("%s/song/searchSong?key=%s&pageNumber=%s", "domain_name_api", AlbumSearchFragment.encodeKeyword(keyword), UrlUtils.DEFAULT_PAGE_NUMBER), songs, progressBarListSong, false);
    }

    public void searchData(String key) {
        keyword = key;
        progressBarListSong.setVisibility(View.VISIBLE);
        songs.clear();
        // The list and its scroll listener see it empty, so the new keyword pages on from page 2.
        adapterSong.notifyDataSetChanged();
        loadable = true;
        loadSong(adapterSong, String.format("%s/song/searchSong?key=%s&pageNumber=%s", "domain_name_api", AlbumSearchFragment.encodeKeyword(key), UrlUtils.DEFAULT_PAGE_NUMBER), songs, progressBarListSong, true);
    }

    /**
     * Every request URL is built with the placeholder "domain_name_api", which is swapped here for
     * the inherited domainNameApi. When offline, or while domainNameApi is null, no request is
     * sent, and any spinner shown earlier is left as it is.
     */
    private void loadSong(BaseAdapter adapter, String url, List<Song> modelList, ProgressBar progressBar, boolean isVisibleProgress) {
        // Hides an earlier "no results" message before each attempt; the response handlers show it
        // again if the list is still empty.
        textViewMsg.setVisibility(View.GONE);

        String urlApi;
        if (!NetworkHelper.isOnline(getActivity())) {
            return;
        }
        if (domainNameApi != null) {
            urlApi = url.replace("domain_name_api", domainNameApi);
            doSearchSong(adapter, urlApi, modelList, progressBar, isVisibleProgress);
        }
    }

    private void doSearchSong(BaseAdapter adapter, String url, List<Song> modelList, final ProgressBar progressBar, final boolean isVisibleProgress) {
        // isVisibleProgress picks which indicator this request controls: true uses the progress
        // bar, false means the swipe-refresh spinner started by a pull.
        if (isVisibleProgress) {
            progressBar.setVisibility(View.VISIBLE);
        }
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty page ends scroll paging by clearing loadable, and a non-empty
                        // page leaves it as it was. On the refresh path it is set back to true
                        // further down, even after an empty page.
                        if (response.length() == 0) {
                            loadable = false;
                        }
                        for (int i = 0; i < response.length(); i++) {
                            // Each element is parsed on its own, so one bad object is logged and
                            // skipped without losing the rest of the page; null results from
                            // buildSong are dropped as well.
                            try {
                                JSONObject songJson = response.getJSONObject(i);
                                Song model = ConverterUtils.buildSong(songJson);
                                if (model != null) {
                                    modelList.add(model);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // One notify after the whole page has been added updates the list in a
                        // single pass.
                        adapter.notifyDataSetChanged();
                        if (isVisibleProgress) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            swipeContainer.setRefreshing(false);
                            loadable = true;
                        }
                        // The message depends on the whole list, not this page: an empty later
                        // page under existing results shows nothing.
                        if (modelList.isEmpty()) {
                            textViewMsg.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error both indicators are stopped, whichever one this request started, and
                // loadable is left unchanged.
                progressBar.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                if (modelList.isEmpty()) {
                    textViewMsg.setVisibility(View.VISIBLE);
                }
            }
        });
        // The request runs asynchronously through the app-wide queue, so both listeners run after
        // this method has returned.
        AppController.getInstance().addToRequestQueue(req);

        // These bundles hold the keyword under search-related keys and are built after the request
        // is queued.
        Bundle params = new Bundle();
        params.putString("search_term", keyword);
        Bundle params2 = new Bundle();
        params2.putString("item_id", keyword);
        params2.putString("item_name", keyword);
        params2.putString("content_type", "search");
    }
}
