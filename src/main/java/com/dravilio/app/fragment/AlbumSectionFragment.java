/*
 * Lists all albums in a paged grid from a remote paging endpoint and shows a banner ad below them.
 * The first page loads when the view is built and the list is empty, further pages load through an
 * endless scroll listener, swipe-to-refresh requests the default page again, and a tap opens
 * AlbumActivity with the chosen Album. Requests go through loadAlbumForRemote, which checks
 * connectivity and substitutes the base address, then doLoadAlbum queues a Volley request whose
 * callback appends converted Albums to the list shared with the adapter. An empty page clears
 * loadable, which halts paging until a refresh succeeds.
 */
package com.dravilio.app.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.dravilio.app.R;
import com.dravilio.app.activity.AlbumActivity;
import com.dravilio.app.activity.RecyclerItemClickListener;
import com.dravilio.app.adapter.AlbumAdapter;
import com.dravilio.app.app.AppController;
import com.dravilio.app.domain.Album;
import com.dravilio.app.remote.UrlUtils;
import com.dravilio.app.ui.EndlessRecyclerViewScrollListener;
import com.dravilio.app.utils.CalculationUtils;
import com.dravilio.app.utils.ConverterUtils;
import com.dravilio.app.utils.NetworkHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AlbumSectionFragment extends Fragment {
    private RecyclerView recyclerViewAlbum;
    private AlbumAdapter adapterAlbum;
    /**
     * Shared with AlbumAdapter and appended to by the response callback; kept as a field so a
     * rebuilt view shows the albums already fetched.
     */
    private List<Album> albumList = new ArrayList<>();
    /**
     * Becomes false after an empty page and true after a refresh completes; loadNextDataFromApi
     * checks it before each request.
     */
    private boolean loadable = true;
    private ProgressBar progressBarListAlbum;
    private SwipeRefreshLayout swipeContainer;
    /**
     * The listener is kept in a field as well as being registered on the RecyclerView.
     */
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Substituted for the "domain_name_api" token in each URL; loadAlbumForRemote sends nothing
     * while it is null.
     */
    private String domainNameApi = "http://api.example/rest";

    public AlbumSectionFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_album_section, container, false);

        recyclerViewAlbum = rootView.findViewById(R.id.cardViewAlbum);
        progressBarListAlbum = (ProgressBar) rootView.findViewById(R.id.progressBar_list_album);
        // SRC_IN recolours the spinner's indeterminate drawable to the primary colour while
        // keeping its shape.
        progressBarListAlbum.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        adapterAlbum = new AlbumAdapter(albumList);
        recyclerViewAlbum.setAdapter(adapterAlbum);
        // The grid width in columns comes from CalculationUtils for this context.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), CalculationUtils.calculateNoOfColumns(getContext()));
        recyclerViewAlbum.setLayoutManager(layoutManager);

        // An instance that already holds albums skips the initial request when its view is
        // recreated.
        if (albumList.isEmpty()) {
            // With the default page the URL reads
            // "domain_name_api/album/getAlbumPaging?papeNumber=" plus that page; the token is
            // replaced in loadAlbumForRemote.
            loadAlbumForRemote(adapterAlbum, String.format("%s/album/getAlbumPaging?papeNumber=%s","domain_name_api", UrlUtils.DEFAULT_PAGE_NUMBER),albumList, progressBarListAlbum, true);
        }

        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                loadNextDataFromApi(page);
            }
        };
        recyclerViewAlbum.addOnScrollListener(scrollListener);


        // Handle item click
        recyclerViewAlbum.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), recyclerViewAlbum, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {

                        // CLEAR_TOP with SINGLE_TOP reuses an AlbumActivity already in the task
                        // and delivers the album via onNewIntent. Album travels as a Serializable
                        // extra.
                        Intent intent = new Intent(getActivity(), AlbumActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra("SELECTED_ALBUM", albumList.get(position));
                        startActivity(intent);
                    }
                })
        );


        //SwipeRefreshLayout
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down reloads from the default page; see fetchTimelineAsync.
                fetchTimelineAsync();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_red_light);

        //show ads
        showAds(rootView);

        return rootView;
    }

    /**
     * Starts Mobile Ads initialization with an empty completion callback and loads the banner
     * right away without waiting for that callback; a failed load hides the view so it leaves no
     * blank area.
     */
    private void showAds(View rootView) {
        // Declared final because the AdListener below refers to it when hiding the view.
        final AdView mAdView = rootView.findViewById(R.id.adView_album);


        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Hide the ad view here.
                mAdView.setVisibility(View.GONE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    // Append the next page of data into the adapter
    private void loadNextDataFromApi(int page) {
        // Once an empty page has been seen, scrolling triggers no more requests.
        if (!loadable) return;

        // Page 3, for example, gives "...getAlbumPaging?papeNumber=3".
        String url = String.format("%s/album/getAlbumPaging?papeNumber=%s","domain_name_api", page);
        loadAlbumForRemote(adapterAlbum, url,albumList, progressBarListAlbum, true);
    }

    public void fetchTimelineAsync() {
        // Offline nothing can be fetched: the list is kept and the spinner stops.
        if (!NetworkHelper.isOnline(getActivity())) {
            swipeContainer.setRefreshing(false);
            return;
        }
        // During a refresh the swipe indicator shows progress, so the spinner is hidden and
        // isPaging is false; the response then stops the indicator and re-enables paging.
        progressBarListAlbum.setVisibility(View.GONE);
        adapterAlbum.clear();
        String url = String.format("%s/album/getAlbumPaging?papeNumber=%s","domain_name_api", UrlUtils.DEFAULT_PAGE_NUMBER);
        loadAlbumForRemote(adapterAlbum, url, albumList, progressBarListAlbum, false);
    }

    private void loadAlbumForRemote(AlbumAdapter adapterAlbum, String url, List<Album> albumList, ProgressBar progressBarListAlbum, boolean isPaging) {
        // When offline, nothing is queued and neither callback runs.
        if (!NetworkHelper.isOnline(this.getActivity())) return;
        if (domainNameApi != null) {
            // Replaces every occurrence of the placeholder with the base address.
            String currentUrl = url.replace("domain_name_api", domainNameApi);
            doLoadAlbum(adapterAlbum, currentUrl, albumList, progressBarListAlbum, isPaging);
        }

    }

    private void doLoadAlbum(final AlbumAdapter adapterAlbum, String url, final List<Album> albumList, final ProgressBar progressBarListAlbum, final boolean isPaging) {
        // Only paging requests show the spinner.
        if (isPaging)
            progressBarListAlbum.setVisibility(View.VISIBLE);
        JsonArrayRequest albumReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A page with no elements ends paging.
                        if (response.length() == 0) {
                            loadable = false;
                        }
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                // An element that cannot be parsed is printed and skipped; the
                                // other elements of the page are still added.
                                Album album = ConverterUtils.buildAlbum(response.getJSONObject(i));
                                albumList.add(album);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The adapter is told the whole data set changed after all of the page's
                        // albums are added.
                        adapterAlbum.notifyDataSetChanged();
                        if (isPaging)
                            progressBarListAlbum.setVisibility(View.GONE);
                        else {
                            swipeContainer.setRefreshing(false);
                            loadable = true;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both indicators are stopped on error, while loadable is kept, so scrolling again
                // can retry; unlike the search list, no message is shown.
                progressBarListAlbum.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(albumReq);
    }
}
