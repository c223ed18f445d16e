/*
 * Shows albums related to the host activity's album in a grid, loaded page by page from the API
 * with infinite scroll and pull-to-refresh, with a banner ad underneath. Request URLs are built
 * with the literal placeholder domain_name_api, which loadAlbumForRemote replaces with
 * domainNameApi just before the request is made. Initial and scroll loads show the progress bar,
 * while a refresh clears the adapter and ends the swipe spinner instead. The loadable flag stops
 * further paging after an empty page and is set again by a refresh or a failed request. Tapping an
 * album opens AlbumActivity with that album as an extra.
 */
package com.dravilio.app.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.dravilio.app.utils.LogHelper;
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
import org.json.JSONObject;

public class AlbumRelateFragment extends Fragment {
    private static final String TAG = LogHelper.makeLogTag(AlbumRelateFragment.class);

    private SwipeRefreshLayout swipeContainer;
    private RecyclerView recyclerViewAlbum;
    private AlbumAdapter adapterAlbum;
    /**
     * The adapter is built on this list, so appended albums show after notifyDataSetChanged.
     */
    private List<Album> albumList = new ArrayList<>();
    /**
     * The real API root that replaces the domain_name_api placeholder in every request URL.
     */
    private String domainNameApi = "http://musicapi.example/rest";
    private TextView txtNotFound;
    private Album album;
    private ProgressBar progressBarLoading;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * False after the API returns an empty page; while false, scrolling requests no further pages.
     */
    private boolean loadable = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_related, container, false);

        // The host activity must implement AlbumDetailHomeFragment's interface, otherwise this
        // cast throws ClassCastException.
        AlbumDetailHomeFragment.IGetAlbumInfoFromActivity activity = (AlbumDetailHomeFragment.IGetAlbumInfoFromActivity) getActivity();
        album = activity.getAlbum();

        recyclerViewAlbum = rootView.findViewById(R.id.cardViewAlbum);
        swipeContainer = rootView.findViewById(R.id.swipeContainer);
        progressBarLoading = rootView.findViewById(R.id.progressBar_list_album_related);
        txtNotFound = rootView.findViewById(R.id.txtNotFound);
        progressBarLoading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        adapterAlbum = new AlbumAdapter(albumList);
        recyclerViewAlbum.setAdapter(adapterAlbum);
        // The column count is computed from the context, so the grid width follows the screen.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), CalculationUtils.calculateNoOfColumns(getContext()));

        recyclerViewAlbum.setLayoutManager(layoutManager);

        // first time init
        if (albumList.isEmpty()) {
            // Loads the first page, using UrlUtils.DEFAULT_PAGE_NUMBER, with the progress bar
            // shown.
            loadAlbumForRemote(adapterAlbum,
                    String.format("%s/album/getAlbumRelate?albumID=%s&pageNumber=%s", "domain_name_api", album.getAlbumID(), UrlUtils.DEFAULT_PAGE_NUMBER),
                    albumList, progressBarLoading, true);
        }

        // The scroll listener supplies the page number that loadNextDataFromApi sends as
        // pageNumber.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                loadNextDataFromApi(page);
            }
        };

        // Adds the scroll listener to RecyclerView
        recyclerViewAlbum.addOnScrollListener(scrollListener);

        // Event for click
        recyclerViewAlbum.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerViewAlbum,new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The album at the tapped position of the shared list is passed under the
                // SELECTED_ALBUM key.
                Intent intent = new Intent(getActivity(), AlbumActivity.class).putExtra("SELECTED_ALBUM", albumList.get(position));
                startActivity(intent);
            }
        }));

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // clear data
                fetchTimelineAsync();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_red_light);

        // Show ads
        showAds(rootView);

        return rootView;
    }

    private void showAds(View rootView) {
        // Show ads
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView_album);

        // The completion callback is empty; the banner request below does not wait for it.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdListener listener = new AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mAdView.setVisibility(View.GONE);
            }
        };
        mAdView.setAdListener(listener);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void loadNextDataFromApi(int pageNumber) {
        // After an empty page, scroll-triggered loads are skipped until a refresh or an error sets
        // loadable again.
        if (!loadable) return;

        loadAlbumForRemote(adapterAlbum,
                String.format("%s/album/getAlbumRelate?albumID=%s&pageNumber=%s", "domain_name_api", album.getAlbumID(), pageNumber),
                albumList, progressBarLoading, true);
    }

    public void fetchTimelineAsync() {
        // Offline nothing can be fetched: the list is kept and the spinner stops.
        if (!NetworkHelper.isOnline(getActivity())) {
            swipeContainer.setRefreshing(false);
            return;
        }
        // The swipe spinner shows progress during a refresh, so the progress bar is kept hidden.
        progressBarLoading.setVisibility(View.GONE);
        adapterAlbum.clear();
        // Passing false for showProgressBar makes the response handler stop the swipe spinner and
        // set loadable back to true.
        loadAlbumForRemote(adapterAlbum,
                String.format("%s/album/getAlbumRelate?albumID=%s&pageNumber=%s", "domain_name_api", album.getAlbumID(), UrlUtils.DEFAULT_PAGE_NUMBER),
                albumList, progressBarLoading, false);
    }

    private void loadAlbumForRemote(AlbumAdapter adapter, String url, List<Album> albumList, ProgressBar progressBarLoading, boolean showProgressBar) {
        // The not-found text is hidden before the online check, so it is hidden even when nothing
        // is requested.
        txtNotFound.setVisibility(View.GONE);
        if (!NetworkHelper.isOnline(getActivity())) return;
        if (domainNameApi != null) {
            // Swaps the placeholder for the API root; with a null root no request is sent and the
            // indicators are left as they are.
            doLoadAlbum(adapter, url.replace("domain_name_api", domainNameApi), albumList, progressBarLoading, showProgressBar);
        }
    }

    /**
     * Sends a JSON array request, turns each element into an Album and appends it, then updates
     * the adapter and resets the loading indicator that showProgressBar selects.
     */
    private void doLoadAlbum(AlbumAdapter adapter, String url, final List<Album> albumList, ProgressBar progressBarLoading, boolean showProgressBar) {
        if (showProgressBar) {
            progressBarLoading.setVisibility(View.VISIBLE);
        }

        // Creating volley request obj
        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // if response is empty => no more data
                        if (response.length() == 0) {
                            loadable = false;
                        }

                        for (int i = 0; i < response.length(); i++) {
                            // Each element is parsed in its own try, so one malformed album is
                            // skipped and the others are still added.
                            try {

                                JSONObject obj = response.getJSONObject(i);
                                Album album = ConverterUtils.buildAlbum(obj);
                                albumList.add(album);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        adapter.notifyDataSetChanged();
                        // A true flag marks an initial or scroll load that showed the progress
                        // bar; false marks a refresh that used the swipe spinner.
                        if (showProgressBar) {
                            progressBarLoading.setVisibility(View.GONE);
                        } else {
                            swipeContainer.setRefreshing(false);
                            // A refresh always leaves paging enabled, even when its own response
                            // was empty and set loadable to false just above.
                            loadable = true;
                        }
                    }
                }, new Response.ErrorListener() {
            // A failed request clears both indicators, enables paging again and shows the
            // not-found text, while albums already in the list stay.
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the preloader
                progressBarLoading.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                loadable = true;
                txtNotFound.setVisibility(View.VISIBLE);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonArrayReq);
    }
}
