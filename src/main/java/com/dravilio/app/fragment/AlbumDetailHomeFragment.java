/*
 * Shows one album, taken from the host activity, with its name, singers, play count, cover image
 * and song list, fetching the songs from the API when the list is empty. Tapping a song stores the
 * whole list and the tapped index in StorageUtil, notifies the activity, counts a song play and,
 * when the album changes, an album play, then goes to the full-screen player, sometimes through an
 * interstitial ad. Ads are set up in onCreateView unless the version is pro. While started, the
 * fragment registers a logging callback on the media controller once the activity's media browser
 * is connected. The host activity must implement both IGetAlbumInfoFromActivity and
 * MediaFragmentListener, because it is cast to each.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.dravilio.app.R;
import com.dravilio.app.activity.FullScreenPlayerActivity;
import com.dravilio.app.adapter.SongAdapter;
import com.dravilio.app.app.AppController;
import com.dravilio.app.domain.Album;
import com.dravilio.app.domain.Song;
import com.dravilio.app.remote.UrlUtils;
import com.dravilio.app.utils.ConverterUtils;
import com.dravilio.app.utils.LogHelper;
import com.dravilio.app.utils.NetworkHelper;
import com.dravilio.app.utils.PlayCounter;
import com.dravilio.app.utils.SingerUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDetailHomeFragment extends AbstractFragmentBspn {

    private static final String TAG = LogHelper.makeLogTag(AlbumDetailHomeFragment.class);
    /**
     * The same list instance is handed to SongAdapter, so songs appended here appear in the
     * ListView after notifyDataSetChanged.
     */
    private List<Song> songList = new ArrayList<>();
    private ListView listView;
    private NetworkImageView imageAlbum;
    private Album album;
    private TextView textViewAlbumName, textViewSingers, textViewPlays;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Null until an ad loads, and set back to null when a load fails or the ad has been shown;
     * displayInterstitial checks it before showing.
     */
    private InterstitialAd interstitial;
    private ProgressBar progressBarLoading;
    private SongAdapter adapterSong;

    /**
     * Implemented by the host activity; AlbumRelateFragment reads the album through it as well.
     */
    public interface IGetAlbumInfoFromActivity {
        Album getAlbum();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected FragmentActivity getCurrentActivity() {
        return getActivity();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_album, container, false);
        // Throws ClassCastException if the host activity does not implement
        // IGetAlbumInfoFromActivity.
        IGetAlbumInfoFromActivity activity = (IGetAlbumInfoFromActivity) getActivity();
        album = activity.getAlbum();
        textViewAlbumName = rootView.findViewById(R.id.textView_album_detail_album_name);
        textViewSingers = rootView.findViewById(R.id.textView_album_detail_singers);
        textViewPlays = rootView.findViewById(R.id.textView_album_detail_total_play);
        imageAlbum = rootView.findViewById(R.id.album_detail_thumbnail);
        listView = rootView.findViewById(R.id.listViewPlayList);
        progressBarLoading = rootView.findViewById(R.id.progressBar_album_detail);
        progressBarLoading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        adapterSong = new SongAdapter(getActivity(), songList, true);
        listView.setAdapter(adapterSong);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // The list and index are written before the activity is notified, so anything
                // reading the stored queue after the notification sees the new selection.
                StorageUtil storage = new StorageUtil(AlbumDetailHomeFragment.this.getContext());
                storage.storeAudio(songList);
                storage.storeAudioIndex(position);

                // Notify media item selected
                MediaFragmentListener mediaFragmentListener = (MediaFragmentListener) getActivity();
                // The selection is passed as null; the chosen song reaches the rest of the app
                // only through the values stored just above.
                mediaFragmentListener.onMediaItemSelected(null);

                // increase song play
                inscreaseSongPlay(songList.get(position).getSongID());

                // re-config to increase album play
                String currentAlbumId = storage.loadCurrentAlbumId();
                // An album play is counted only when the tapped song belongs to a different album
                // than the last one stored; for example, two taps in a row on songs of album A
                // count one album play, because the second tap finds A already stored.
                if (!currentAlbumId.equals(album.getAlbumID())) {
                    storage.storeCurrentAlbumId(album.getAlbumID());
                    inscreaseAlbumPlay(album.getAlbumID());
                }

                // Every branch of displayInterstitial ends in the player, either directly or from
                // an ad callback.
                displayInterstitial();
            }
        });

        // Fetching only an empty list keeps a recreated view from appending the same songs a
        // second time.
        if (songList.isEmpty()) {
            loadAlbumForRemote(songList, progressBarLoading);
        }
        textViewAlbumName.setText(album.getAlbumName());
        textViewPlays.setText(getActivity().getResources().getString(R.string.count_play, album.getPlays()));
        textViewSingers.setText(SingerUtils.getSingersOfAlbumToString(album, 0));

        // An exception from setting the cover image is ignored, so the rest of the view is still
        // built.
        try {
            imageAlbum.setImageUrl(album.getImageURL(), imageLoader);
        } catch (Exception e) {
        }

        // Show ads
        showAds(rootView);

        return rootView;
    }

    private void showAds(View rootView) {
        // Show ads
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView_lyric);
        // In the base class isProVersion always returns false, so this branch runs only if a
        // subclass overrides it.
        if (isProVersion()) {
            mAdView.setVisibility(View.GONE);
        } else {
            // initAds also starts loading the interstitial, so an interstitial can exist only
            // outside the pro branch.
            initAds();
            // Hiding the banner on a failed load leaves no empty ad area in the layout.
            mAdView.setAdListener(new AdListener(){
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    mAdView.setVisibility(View.GONE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    private void initAds() {
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Initial interstitial
        setupInterstitial();
    }

    private void setupInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading runs asynchronously; until onAdLoaded runs the field stays null and taps that
        // reach the threshold go straight to the player.
        InterstitialAd.load(getActivity(), getString(R.string.ads_interstitial_admob), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                AlbumDetailHomeFragment.this.interstitial = interstitialAd;
                // Both the dismissed and failed-to-show callbacks open the player, so a tap that
                // shows an ad still ends in the player.
                AlbumDetailHomeFragment.this.interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("TAG","The ad was dismissed.");
                        // goto full screen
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
                        // The reference is dropped as soon as the ad shows, and no new ad is
                        // requested here, so later taps at the threshold go straight to the player
                        // until setupInterstitial runs again.
                        AlbumDetailHomeFragment.this.interstitial = null;
                        // Called when fullscreen content is shown.
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Handle the error
                AlbumDetailHomeFragment.this.interstitial = null;
            }
        });
    }

    /**
     * Uses a tap counter stored in StorageUtil: below NB_CLICK_SONG each tap increments it and
     * opens the player; at or above it the loaded ad is shown and the counter reset to 0. For
     * example, if NB_CLICK_SONG were 3, stored counts 0, 1 and 2 become 1, 2 and 3, and the fourth
     * tap finds 3 and shows the ad. With no ad loaded the counter is left unchanged, so every
     * following tap tries again.
     */
    private void displayInterstitial() {
        if (isProVersion()) {
            gotoFullScreen();
            return;
        }

        StorageUtil storageUtil = new StorageUtil(getContext());
        int numberClick = storageUtil.loadNumberClickSong();
        if (numberClick >= UrlUtils.NB_CLICK_SONG) {
            // show ads here;
            if (interstitial != null) {
                // reset
                storageUtil.storeNumberClickSong(0);
                // show ads
                interstitial.show(getActivity());
            } else {
                // goto fullscreen
                gotoFullScreen();
            }
        } else {
            numberClick++;
            storageUtil.storeNumberClickSong(numberClick);
            gotoFullScreen();
        }
    }

    private void gotoFullScreen() {
        Intent intent = new Intent(getActivity(), FullScreenPlayerActivity.class);
        // With SINGLE_TOP, a player activity already on top of the stack is reused instead of a
        // second one being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        // Before the media browser connects there is no controller, and so no metadata.
        MediaMetadataCompat mediaMetadata = controller == null ? null : controller.getMetadata();
        if (mediaMetadata != null) {
            // The current item's description goes along so the player can read it from the intent
            // when it starts.
            intent.putExtra("com.example.android.uamp.CURRENT_MEDIA_DESCRIPTION", mediaMetadata.getDescription());
        }
        startActivity(intent);
    }

    private void loadAlbumForRemote(List<Song> songList, ProgressBar progressBarLoading) {
        // Offline, nothing is requested: the progress bar stays hidden and the list stays empty
        // until the view is created again.
        if (!NetworkHelper.isOnline(getActivity())) return;
        if (domainNameApi != null) {
            doLoadSong(songList, progressBarLoading);
        }
    }

    private void inscreaseAlbumPlay(String albumId) {
        if (domainNameApi != null) {
            PlayCounter.playAlbum(albumId, domainNameApi);
        }
    }

    /**
     * Requests the album by its id from the API root; the response is parsed with
     * ConverterUtils.buildAlbum and its songs are appended to the shared list. The progress bar is
     * hidden after a success, a parse failure and a network error alike.
     */
    private void doLoadSong(final List<Song> songList, final ProgressBar progressBarLoading) {
        progressBarLoading.setVisibility(View.VISIBLE);

        String url = String.format("%s/album/getAlbum?id=%s", domainNameApi, album.getAlbumID());

        // Creating volley request obj
        JsonObjectRequest jsonObjectReq = new JsonObjectRequest(url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Album album = ConverterUtils.buildAlbum(response);
                    // Songs are appended, not replaced; the isEmpty check in onCreateView is what
                    // prevents duplicates.
                    songList.addAll(album.getSongs());
                    adapterSong.notifyDataSetChanged();

                    progressBarLoading.setVisibility(View.GONE);
                } catch (JSONException e) {
                    progressBarLoading.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the preloader
                progressBarLoading.setVisibility(View.GONE);
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectReq);
    }

    /**
     * If the media browser is already connected, the callback is registered now; otherwise this
     * depends on onConnected being called once the connection is made.
     */
    @Override
    public void onStart() {
        super.onStart();

        MediaFragmentListener mediaFragmentListener = (MediaFragmentListener) getActivity();
        MediaBrowserCompat mediaBrowser = mediaFragmentListener.getMediaBrowser();
        if (mediaBrowser.isConnected()) {
            onConnected();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregistering here pairs with the registration in onConnected, so the callback is not
        // left on the controller while the fragment is stopped.
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.unregisterCallback(mMediaControllerCallback);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Logs playback state and metadata changes of the media session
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
                    // Metadata can arrive as null, and reading its description would then throw.
                    if (metadata == null) {
                        return;
                    }
                    LogHelper.d(TAG, "Received metadata change to media ",
                            metadata.getDescription().getMediaId());
                }
            };

    /**
     * Public so the host can call it when the media browser connects. A detached fragment has no
     * activity from which to fetch the controller, so it returns early.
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
}
