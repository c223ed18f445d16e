/*
 * Lists all singers in a paged grid fetched from the API, with infinite scroll, pull-to-refresh, a
 * banner ad and a click that opens SingerActivity. Requests follow one path: a URL built with a
 * literal domain_name_api token goes to loadSingers. loadSingers replaces the token with
 * domainNameApi and hands it to doLoadSinger, which queues a Volley JsonArrayRequest whose
 * response appends singers to the adapter's backing list. The loadable flag is shared between that
 * response handler and loadNextDataFromApi. It turns paging off after an empty page and back on
 * after a pull-to-refresh response.
 */
package com.dravilio.app.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.dravilio.app.R;
import com.dravilio.app.activity.RecyclerItemClickListener;
import com.dravilio.app.activity.SingerActivity;
import com.dravilio.app.adapter.SingerAdapter;
import com.dravilio.app.app.AppController;
import com.dravilio.app.domain.Singer;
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
import org.json.JSONObject;

public class SingerSectionFragment extends Fragment {

    /**
     * Intent extra key under which the clicked Singer is sent to SingerActivity.
     */
    public static final String SELECTED_SINGER = "SELECTED_SINGER";

    private RecyclerView recyclerViewSinger;
    private SingerAdapter adapterSinger;
    /**
     * Backing list of the adapter; responses append to it and then call notifyDataSetChanged.
     */
    private List<Singer> singerList = new ArrayList<>();

    private ProgressBar progressBarListSinger;
    private SwipeRefreshLayout swipeContainer;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * False after an empty page; read by loadNextDataFromApi and reset only by a refresh response.
     */
    private boolean loadable = true;

    private String domainNameApi = "http://music.example/rest";

    public SingerSectionFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_singer_section, container, false);

        recyclerViewSinger = (RecyclerView) rootView.findViewById(R.id.cardViewSinger);
        progressBarListSinger = (ProgressBar) rootView.findViewById(R.id.progressBar_list_singer);
        progressBarListSinger.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        adapterSinger = new SingerAdapter(singerList);
        recyclerViewSinger.setAdapter(adapterSinger);
        // Column count is computed from the current context by CalculationUtils.
        GridLayoutManager recyclerViewLayoutManager = new GridLayoutManager(getActivity(), CalculationUtils.calculateNoOfColumns(getContext()));

        recyclerViewSinger.setLayoutManager(recyclerViewLayoutManager);

        // singerList outlives a re-created view while the fragment instance lives, so the first
        // page is requested only when nothing is loaded yet.
        if (singerList.isEmpty()) {
            // Example: the format call yields
            // domain_name_api/singer/getSingerPaging?papeNumber=<DEFAULT_PAGE_NUMBER>, and
            // loadSingers swaps the token for domainNameApi.
            loadSingers(adapterSinger, String.format("%s/singer/getSingerPaging?papeNumber=%s", "domain_name_api", UrlUtils.DEFAULT_PAGE_NUMBER),
                    singerList, progressBarListSinger, true);
        }

        // onLoadMore passes its page number straight into the papeNumber query parameter.
        scrollListener = new EndlessRecyclerViewScrollListener(recyclerViewLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNextDataFromApi(page);
            }
        };

        recyclerViewSinger.addOnScrollListener(scrollListener);

        recyclerViewSinger.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),recyclerViewSinger,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        // CLEAR_TOP with SINGLE_TOP reuses an existing SingerActivity in the task
                        // and clears the activities above it. The Singer travels as a Serializable
                        // extra.
                        Intent intent = new Intent(getActivity(), SingerActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra(SELECTED_SINGER, singerList.get(position));
                        startActivity(intent);
                    }
                }));

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchTimelineAsync();
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_red_light);

        // The ad is set up after the list, so the first singer request is already queued before
        // ads start loading.
        showAds(rootView);
        return rootView;
    }

    private void showAds(View rootView) {
        AdView mAdView = rootView.findViewById(R.id.adView2);
        // The completion callback is empty; loading the ad below does not wait for initialization
        // to finish.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // When the banner fails to load, it is removed from the layout so it takes no space.
        mAdView.setAdListener(new AdListener(){

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mAdView.setVisibility(View.GONE);
            }
        });
    }

    private void loadNextDataFromApi(int page) {
        // Once an empty page has set loadable false, scrolling requests nothing more until a
        // refresh response sets it true.
        if (!loadable) {
            return;
        }

        loadSingers(adapterSinger, String.format("%s/singer/getSingerPaging?papeNumber=%s", "domain_name_api", page), singerList,
                progressBarListSinger, true);
    }


    public void fetchTimelineAsync() {
        // Offline nothing can be fetched: the list is kept and the spinner stops.
        if (!NetworkHelper.isOnline(getActivity())) {
            swipeContainer.setRefreshing(false);
            return;
        }

        // A refresh shows the swipe spinner instead, so the progress bar is hidden and loadSingers
        // gets showProgressBar false.
        progressBarListSinger.setVisibility(View.GONE);
        // Only the adapter is cleared here; loadable keeps its old value until the refresh
        // response arrives.
        adapterSinger.clear();

        loadSingers(adapterSinger, String.format("%s/singer/getSingerPaging?papeNumber=%s", "domain_name_api", UrlUtils.DEFAULT_PAGE_NUMBER),
                singerList, progressBarListSinger, false);
    }

    private void loadSingers(SingerAdapter adapterSinger, String urlApi, List<Singer> singers, ProgressBar progressBar, boolean showProgressBar) {
        // Offline, the call returns without a request, and the progress bar and swipe spinner keep
        // their state.
        if (!NetworkHelper.isOnline(getActivity())) {
            return;
        }
        // When domainNameApi is null no request is made, and the spinners keep their state.
        if (domainNameApi != null) {
            doLoadSinger(adapterSinger, urlApi.replace("domain_name_api", domainNameApi), singers, progressBar, showProgressBar);
        }
    }

    private void doLoadSinger(final SingerAdapter adapterSinger, String urlApi, final List<Singer> singers, final ProgressBar progressBar, final boolean showProgressBar) {
        // Page loads show the progress bar; refresh loads rely on the swipe spinner started by the
        // gesture.
        if (showProgressBar)
            progressBar.setVisibility(View.VISIBLE);
        JsonArrayRequest request = new JsonArrayRequest(
                urlApi,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty page is read as the end of the results and turns infinite
                        // scroll off.
                        if (response.length() == 0) {
                            loadable = false;
                        }

                        // Objects are converted one at a time; one that throws JSONException is
                        // skipped and the others are still added.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject singerObj = response.getJSONObject(i);
                                singers.add(ConverterUtils.buildSinger(singerObj));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        adapterSinger.notifyDataSetChanged();
                        // The else branch runs only for pull-to-refresh. It stops the swipe
                        // spinner and sets loadable true, even when the page just set it false, so
                        // paging is enabled after every successful refresh.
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
                // Errors stop both spinners whatever mode started the request; the list and
                // loadable stay as they were.
                progressBar.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

}
