/*
 * Shows a home screen with four remotely loaded sections: new albums, top albums, top songs and
 * new songs. Each section pairs a list field with an adapter and a progress bar, and each list is
 * filled by a Volley JSON-array request. That request is built from a URL template and the
 * inherited domainNameApi. Tapping a song stores the whole section list and the tapped index,
 * counts the tap toward an interstitial ad, and then opens the full-screen player, directly or
 * after the ad. Tapping an album opens an album screen. A media controller callback is registered
 * while the media browser is connected and removed in onStop.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.dravilio.app.R;
import com.dravilio.app.activity.AlbumActivity;
import com.dravilio.app.activity.FullScreenPlayerActivity;
import com.dravilio.app.activity.RecyclerItemClickListener;
import com.dravilio.app.adapter.AlbumAdapter;
import com.dravilio.app.adapter.SongAdapter;
import com.dravilio.app.app.AppController;
import com.dravilio.app.domain.Album;
import com.dravilio.app.domain.Author;
import com.dravilio.app.domain.Singer;
import com.dravilio.app.domain.Song;
import com.dravilio.app.remote.UrlUtils;
import com.dravilio.app.ui.ExpandableHeightListView;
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

public class HomeSectionFragment extends AbstractFragmentBspn {
    /**
     * Intent extra key under which a tapped Album is handed to AlbumActivity.
     */
    public static final String SELECTED_ALBUM = "SELECTED_ALBUM";
    private static final String TAG = LogHelper.makeLogTag(HomeSectionFragment.class);
    /**
     * Album and song lists are fields rather than view state, so they outlive a recreated view.
     * onActivityCreated then skips reloading any list that is already filled.
     */
    List<Album> albumNewList = new ArrayList<>();
    List<Album> albumTopList = new ArrayList<>();
    private ExpandableHeightListView listViewTopSong;
    private ExpandableHeightListView listViewNewSong;
    private List<Song> topSongList = new ArrayList<>();
    private List<Song> newSongList = new ArrayList<>();
    private RecyclerView recyclerViewNewAlbum;
    private RecyclerView recyclerViewTopAlbum;
    private SongAdapter adapterTopSong;
    private SongAdapter adapterNewSong;
    private ProgressBar progressBarHomeNewSong;
    private ProgressBar progressBarHomeTopSong;
    private ProgressBar progressBarHomeNewAlbum;
    private ProgressBar progressBarHomeTopAlbum;
    private AlbumAdapter adapterNewAlbum;
    private AlbumAdapter adapterTopAlbum;
    private TextView textViewNewAlbum;
    private TextView textViewNewSong;
    private TextView textViewTopAlbum;
    private TextView textViewTopSong;
    /**
     * Holds an interstitial only between a successful load and the moment it is shown. It is null
     * otherwise, and always null in the pro version, where setupInterstitial is never called.
     */
    private InterstitialAd interstitial;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the views found there are already set. New adapters are
        // wrapped around the existing lists on each call, so data kept from an earlier view shows
        // again without a request.
        adapterNewAlbum = new AlbumAdapter(albumNewList);
        recyclerViewNewAlbum.setAdapter(adapterNewAlbum);
        adapterTopAlbum = new AlbumAdapter(albumTopList);
        recyclerViewTopAlbum.setAdapter(adapterTopAlbum);

        adapterTopSong = new SongAdapter(getActivity(), topSongList, true);
        listViewTopSong.setAdapter(adapterTopSong);
        listViewTopSong.setExpanded(true);

        adapterNewSong = new SongAdapter(getActivity(), newSongList, true);
        listViewNewSong.setAdapter(adapterNewSong);
        listViewNewSong.setExpanded(true);

        // Only an empty list triggers a load, because the response handlers append to the list.
        // Loading a filled list here would duplicate its entries.
        if (albumNewList.isEmpty()) {
            loadALbumForRemote(adapterNewAlbum, "%s/album/getNewAlbum", albumNewList, progressBarHomeNewAlbum);
        }
        if (albumTopList.isEmpty()) {
            loadALbumForRemote(adapterTopAlbum, "%s/album/getTopAlbum", albumTopList, progressBarHomeTopAlbum);
        }

        if (topSongList.isEmpty()) {
            loadSong(adapterTopSong, "%s/song/getTopSongPublished", topSongList, progressBarHomeTopSong);
        }

        if (newSongList.isEmpty()) {
            loadSong(adapterNewSong, "%s/song/getNewSongPublished", newSongList, progressBarHomeNewSong);
        }

    }

    @Override
    protected FragmentActivity getCurrentActivity() {
        return getActivity();
    }

    /**
     * Kept as a field so fetchTimelineAsync can stop the refresh indicator.
     */
    private SwipeRefreshLayout swipeContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_section, container, false);

        recyclerViewNewAlbum = (RecyclerView) view.findViewById(R.id.cardViewNewAlbum);
        recyclerViewTopAlbum = (RecyclerView) view.findViewById(R.id.cardViewTopAlbum);
        listViewTopSong = (ExpandableHeightListView) view.findViewById(R.id.listViewTopSong);
        listViewNewSong = (ExpandableHeightListView) view.findViewById(R.id.listViewNewSong);

        progressBarHomeNewAlbum = (ProgressBar) view.findViewById(R.id.progressBar_home_album_new);
        // SRC_IN keeps the spinner's shape but replaces its colour with the primary colour. The
        // same tint is applied to all four bars.
        progressBarHomeNewAlbum.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        progressBarHomeTopAlbum = (ProgressBar) view.findViewById(R.id.progressBar_home_album_top);
        progressBarHomeTopAlbum.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        progressBarHomeNewSong = (ProgressBar) view.findViewById(R.id.progressBar_home_song_new);
        progressBarHomeNewSong.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        progressBarHomeTopSong = (ProgressBar) view.findViewById(R.id.progressBar_home_song_top);
        progressBarHomeTopSong.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        listViewTopSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The full section list and the tapped index are saved before the activity
                // callback, which is passed null rather than an item. The count is then bumped
                // with the song's ID, and displayInterstitial decides whether the player opens now
                // or after an ad.
                StorageUtil storage = new StorageUtil(HomeSectionFragment.this.getContext());
                storage.storeAudio(topSongList);
                storage.storeAudioIndex(position);
                ((MediaFragmentListener) getActivity()).onMediaItemSelected(null);
                inscreaseSongPlay(topSongList.get(position).getSongID());
                displayInterstitial();
            }
        });

        listViewNewSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Same flow as the top-song list, but it stores newSongList, so the stored queue
                // matches the section that was tapped.
                StorageUtil storage = new StorageUtil(HomeSectionFragment.this.getContext());
                storage.storeAudio(newSongList);
                storage.storeAudioIndex(position);
                ((MediaFragmentListener) getActivity()).onMediaItemSelected(null);
                inscreaseSongPlay(newSongList.get(position).getSongID());
                displayInterstitial();
            }
        });

        recyclerViewNewAlbum.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerViewNewAlbum, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // CLEAR_TOP with SINGLE_TOP reuses an AlbumActivity already in the task, and
                // finishes the activities above it, instead of stacking a new copy. The tapped
                // Album goes along under SELECTED_ALBUM.
                Intent intent = new Intent(getActivity(), AlbumActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra(SELECTED_ALBUM, albumNewList.get(position));
                startActivity(intent);
            }
        }));

        recyclerViewTopAlbum.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerViewTopAlbum, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), AlbumActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra(SELECTED_ALBUM, albumTopList.get(position));
                startActivity(intent);
            }
        }));
        // Both album rows scroll sideways. See initRecylerView.
        initRecylerView(recyclerViewNewAlbum);
        initRecylerView(recyclerViewTopAlbum);

        textViewNewAlbum = (TextView) view.findViewById(R.id.txtNewAlbum);
        textViewTopAlbum = (TextView) view.findViewById(R.id.txtTopAlbum);
        textViewNewSong = (TextView) view.findViewById(R.id.txtNewSong);
        textViewTopSong = (TextView) view.findViewById(R.id.txtTopSong);

        // When offline, the four section headings are hidden, and the loaders return early, so no
        // section shows anything. A later online refresh makes the headings visible again.
        if (!NetworkHelper.isOnline(getActivity())) {
            textViewNewAlbum.setVisibility(View.GONE);
            textViewTopAlbum.setVisibility(View.GONE);
            textViewNewSong.setVisibility(View.GONE);
            textViewTopSong.setVisibility(View.GONE);
        }


        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
// Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchTimelineAsync();
            }
        });
// Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_red_light);

        // Ads are set up last, once the layout with both AdView slots is inflated.
        buildAds(view);
        return view;
    }

    private void buildAds(View view) {
        final AdView mAdView = (AdView) view.findViewById(R.id.adView);

        final AdView mAdView2 = (AdView) view.findViewById(R.id.adView2);
        // The pro version hides both banners and skips interstitial loading. The interstitial then
        // stays null, so displayInterstitial always goes straight to the player.
        if (isProVersion()) {
            mAdView.setVisibility(View.GONE);
            mAdView2.setVisibility(View.GONE);
        } else {
            // The completion listener is empty. Banner loading does not wait for initialization to
            // finish.
            MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // Each banner hides its own slot if it fails, so an empty ad area does not take space.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    mAdView.setVisibility(View.GONE);
                }
            });

            adRequest = new AdRequest.Builder().build();
            mAdView2.loadAd(adRequest);
            mAdView2.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    mAdView2.setVisibility(View.GONE);
                }
            });
            // Only the non-pro path prepares an interstitial.
            setupInterstitial();
        }
    }

    private void setupInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous. Until onAdLoaded runs, interstitial is null, and song taps open
        // the player without an ad.
        InterstitialAd.load(getActivity(), getString(R.string.ads_interstitial_admob), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitial = interstitialAd;
                        // While an ad is loaded, the player opens from these callbacks instead of
                        // from displayInterstitial. It opens after the ad is dismissed, or at once
                        // if the ad cannot be shown, so a song tap always ends in the player.
                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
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
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load leaves no ad, and displayInterstitial falls back to
                        // opening the player directly.
                        interstitial = null;
                    }
                });
    }

    /**
     * A persisted tap counter controls the ads. Below the threshold UrlUtils.NB_CLICK_SONG, it is
     * incremented and the player opens. At or above it, with an ad loaded, the counter resets to 0
     * and the ad is shown, and the player opens from the ad callbacks. With a threshold of 3, the
     * stored values 0, 1 and 2 become 1, 2 and 3 and each open the player at once. The tap that
     * reads 3 shows the ad.
     */
    private void displayInterstitial() {
        int nClick;
        StorageUtil storage = new StorageUtil(this.getContext());
        nClick = storage.loadNumberClickSong();
        if (nClick >= UrlUtils.NB_CLICK_SONG) {
            // If the threshold is reached but no ad is loaded, the counter is not reset. Each
            // later tap checks again for an ad and meanwhile opens the player.
            if (interstitial != null) {
                storage.storeNumberClickSong(0);
                interstitial.show(getActivity());
            } else
                gotoFullScreen();
        } else {
            nClick++;
            storage.storeNumberClickSong(nClick);
            gotoFullScreen();
        }

    }

    /**
     * SINGLE_TOP reuses the player if it is already on top of the task. The current media
     * description is attached only when a controller exists and has metadata.
     */
    private void gotoFullScreen() {
        Intent intent = new Intent(getActivity(), FullScreenPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        MediaMetadataCompat metadata;
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        // Before the media browser connects there is no controller, and so no metadata.
        metadata = controller == null ? null : controller.getMetadata();
        if (metadata != null) {
            intent.putExtra(
                    "com.example.android.uamp.CURRENT_MEDIA_DESCRIPTION",
                    metadata.getDescription());
        }
        startActivity(intent);
    }

    /**
     * Refresh does nothing but stop the indicator when offline, so the current lists stay on
     * screen.
     */
    public void fetchTimelineAsync() {
        // Send the network request to fetch the updated data

        if (!NetworkHelper.isOnline(getActivity())) {
            swipeContainer.setRefreshing(false);
            return;
        }

        textViewNewAlbum.setVisibility(View.VISIBLE);
        textViewTopAlbum.setVisibility(View.VISIBLE);
        textViewNewSong.setVisibility(View.VISIBLE);
        textViewTopSong.setVisibility(View.VISIBLE);

        // Both the adapters and their backing lists are emptied first, because every response
        // handler appends to its list. Without this, a refresh would duplicate each section.
        adapterTopAlbum.clear();
        adapterNewAlbum.clear();
        adapterTopSong.clear();
        adapterNewSong.clear();

        albumNewList.clear();
        albumTopList.clear();
        topSongList.clear();
        newSongList.clear();

        // All four requests are only queued here. The refresh indicator is cleared right after,
        // while each section's own progress bar shows until its response or error arrives.
        loadALbumForRemote(adapterNewAlbum, "%s/album/getNewAlbum", albumNewList, progressBarHomeNewAlbum);
        loadALbumForRemote(adapterTopAlbum, "%s/album/getTopAlbum", albumTopList, progressBarHomeTopAlbum);


        loadSong(adapterTopSong, "%s/song/getTopSongPublished", topSongList, progressBarHomeTopSong);
        loadSong(adapterNewSong, "%s/song/getNewSongPublished", newSongList, progressBarHomeNewSong);


        // Now we call setRefreshing(false) to signal refresh has finished
        swipeContainer.setRefreshing(false);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The controller callback is registered here only if the browser is already connected.
        // Otherwise it is attached only when onConnected is called later.
        if (((MediaFragmentListener) getActivity()).getMediaBrowser().isConnected()) {
            onConnected();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the registration in onConnected, so the callback is not left on the
        // controller while the fragment is stopped.
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.unregisterCallback(mMediaControllerCallback);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    // Logs playback state and metadata changes of the media controller
    private final MediaControllerCompat.Callback mMediaControllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    super.onPlaybackStateChanged(state);
                    LogHelper.d(TAG, "Received state change: ", state);
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    super.onMetadataChanged(metadata);
                    // Metadata can be null, for example when nothing is loaded. Returning early
                    // avoids dereferencing it for the media ID.
                    if (metadata == null) {
                        return;
                    }
                    LogHelper.d(TAG, "Received metadata change to media ",
                            metadata.getDescription().getMediaId());
                }
            };

    /**
     * A detached fragment has no activity to get a controller from, so it returns before asking
     * for one. Without a controller, nothing is registered.
     */
    public void onConnected() {
        if (isDetached()) {
            return;
        }
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.registerCallback(mMediaControllerCallback);
        }
    }


    /**
     * Returns without showing the progress bar when offline or when domainNameApi is null, so the
     * section simply stays empty. The template's %s is replaced by the domain, giving, for
     * example, the domain followed by /song/getTopSongPublished.
     */
    private void loadSong(final BaseAdapter adapter, String urlTmpl, final List<Song> songList, final ProgressBar frmProgressBar) {
        if (!NetworkHelper.isOnline(getActivity())) {
            return;
        }
        if (domainNameApi != null) {
            String url = String.format(urlTmpl, domainNameApi);
            doLoadSong(adapter, url, songList, frmProgressBar);
        }
    }

    private void doLoadSong(final BaseAdapter adapter, final String url, final List<Song> songList, final ProgressBar frmProgressBar) {

        // The bar is shown before queuing and hidden on both success and error, so it never stays
        // visible after a response.
        frmProgressBar.setVisibility(View.VISIBLE);

        JsonArrayRequest songReq = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray resp) {

                // Each array element is parsed in its own try block. A missing or mistyped key,
                // including one inside a nested singer or author, drops only that song, while the
                // rest are still added in response order.
                for (int j = 0; j < resp.length(); j++) {
                    try {
                        JSONObject item = resp.getJSONObject(j);
                        Song song = new Song();
                        song.setSongID(item
                                .getString("songID"));

                        song.setSongName(item.getString("songName"));

                        song.setDescription(item
                                .getString("description"));
                        song.setDateCreate(item.getString("dateCreate"));

                        song.setGenre(item.getString("genre"));
                        song.setPlays(item.getInt("plays"));

                        song.setSongURL(item
                                .getString("trackURI"));

                        // duration is in seconds; the whole seconds are converted to milliseconds
                        double duration = item.getDouble("duration");
							// The cast comes before the multiplication, so 215.7 seconds becomes
							// 215 and then 215000 milliseconds.
							song.setDuration((long) duration * 1000L);

                        song.setThumbURL(item
                                .getString("thumbURL"));

                        // Singers and authors are copied in array order into new lists. An empty
                        // JSON array gives an empty list, not null.
                        JSONArray singers = item.getJSONArray("singers");
                        ArrayList<Singer> singerArrayList = new ArrayList<Singer>();
                        for (int i = 0; i < singers.length(); i++) {
                            JSONObject itemSinger = singers.getJSONObject(i);
                            Singer singer = new Singer();
                            singer.setSingerID(itemSinger.getString("singerID"));
                            singer.setSingerName(
                                    itemSinger.getString("singerName"));
                            singer.setDescription(
                                    itemSinger.getString("description"));
                            singer.setImageURL(
                                    itemSinger.getString("imageURI"));
                            singerArrayList.add(singer);
                        }
                        song.setSingers(singerArrayList);
                        JSONArray authors = item.getJSONArray("authors");
                        ArrayList<Author> authorArrayList = new ArrayList<Author>();
                        for (int i = 0; i < authors.length(); i++) {
                            JSONObject itemAuthor = authors.getJSONObject(i);
                            Author author = new Author();
                            author.setAuthorID(
                                    itemAuthor.getString("authorID"));
                            author.setAuthorName(
                                    itemAuthor.getString("authorName"));
                            author.setDescription(
                                    itemAuthor.getString("description"));
                            author.setImageURL(
                                    itemAuthor.getString("imageURI"));
                            authorArrayList.add(author);
                        }

                        song.setAuthors(authorArrayList);
                        songList.add(song);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The list was changed in place, so the adapter only needs to be told to redraw.
                // It runs after the whole array is parsed, so one redraw covers all added songs.
                adapter.notifyDataSetChanged();

                frmProgressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the list as it was, so a refresh that fails shows an
                // empty section.
                LogHelper.d(TAG, "ddddd");
                frmProgressBar.setVisibility(View.GONE);
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(songReq);

    }

    /**
     * Same guards as loadSong. Offline or with no domain, nothing is requested and the bar is not
     * shown.
     */
    private void loadALbumForRemote(final AlbumAdapter adapter, String urlTmpl, final List<Album> newList, final ProgressBar progressBar) {
        if (!NetworkHelper.isOnline(getActivity())) {
            return;
        }
        if (domainNameApi != null) {
            String url = String.format(urlTmpl, domainNameApi);
            doLoadAlbum(adapter, url, newList, progressBar);
        }
    }

    private void doLoadAlbum(final AlbumAdapter adapter, String url, final List<Album> newList, final ProgressBar progressBar) {

        // Creating volley request obj
        progressBar.setVisibility(View.VISIBLE);
        JsonArrayRequest albumNewReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Element conversion is handed to ConverterUtils.buildAlbum. A
                        // JSONException while reading or converting one element skips only that
                        // album.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject item = response.getJSONObject(i);
                                Album album = ConverterUtils.buildAlbum(item);
                                newList.add(album);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // notifying list adapter about data changes
                        // so that it renders the list view with updated data
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the list is left unchanged, and only the spinner is removed.
                progressBar.setVisibility(View.GONE);
            }
        });

        // Adding request to queue
        AppController.getInstance().addToRequestQueue(albumNewReq);


    }

    private void initRecylerView(RecyclerView recyclerView) {
        // Fixed size means adapter changes do not resize the RecyclerView itself. A horizontal
        // LinearLayoutManager lays the album cards out in one sideways-scrolling row.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }
}
