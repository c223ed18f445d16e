/*
 * Searches singers by a keyword from the host activity and shows the results page by page in a
 * grid, with pull-to-refresh, a way to search a new keyword and a click that opens SingerActivity.
 * Every fetch goes through loadSingers, which swaps the literal domain_name_api token in the URL
 * for domainNameApi. It then goes to doSearchSinger, which queues a Volley JsonArrayRequest and
 * appends the parsed singers to singerList, the same list the adapter shows. The loadable flag is
 * shared state: an empty page turns infinite scroll off, and a refresh response or searchData
 * turns it on again. showProgressBar is false only for pull-to-refresh, and the response handler
 * uses it to tell that case apart.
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
import com.dravilio.app.activity.IKeywordFromActivity;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingerSearchFragment extends Fragment {

    /**
     * Intent extra key under which the clicked Singer is sent to SingerActivity.
     */
    public static final String SELECTED_SINGER = "SELECTED_SINGER";

    private RecyclerView recyclerViewSinger;
    private SingerAdapter adapterSinger;
    /**
     * The adapter is built on this list and responses append to it directly, so each change is
     * followed by notifyDataSetChanged.
     */
    private List<Singer> singerList = new ArrayList<>();

    private ProgressBar progressBarListSinger;
    private SwipeRefreshLayout swipeContainer;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Set false when a page comes back empty; loadNextDataFromApi checks it before asking for
     * more.
     */
    private boolean loadable = true;
    /**
     * Search text, first taken from the host activity in onCreateView and later replaced by
     * searchData.
     */
    private String keyword = "";
    /**
     * Message shown when a load ends with no singers in the list.
     */
    private TextView textViewMsg;

    private String domainNameApi = "http://music.example/rest";

    public SingerSearchFragment() {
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
        View rootView = inflater.inflate(R.layout.fragment_singer_search, container, false);

        // The host activity must implement IKeywordFromActivity, or this cast fails.
        IKeywordFromActivity keywordFromActivity = ((IKeywordFromActivity) getActivity());
        keyword = keywordFromActivity.getKeyword();

        recyclerViewSinger = (RecyclerView) rootView.findViewById(R.id.cardViewSinger);
        progressBarListSinger = (ProgressBar) rootView.findViewById(R.id.progressBar_list_singer);
        textViewMsg = (TextView) rootView.findViewById(R.id.error_message);
        progressBarListSinger.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        adapterSinger = new SingerAdapter(singerList);
        recyclerViewSinger.setAdapter(adapterSinger);

        GridLayoutManager recyclerViewLayoutManager = new GridLayoutManager(getActivity(), CalculationUtils.calculateNoOfColumns(getContext()));
        recyclerViewSinger.setLayoutManager(recyclerViewLayoutManager);

        // singerList is a field, so it outlives a re-created view while the fragment instance
        // lives; the first page is fetched only when the list is still empty, which keeps loaded
        // results from being fetched again.
        if (singerList.isEmpty()) {
            // Example: the format call yields domain_name_api/singer/searchSinger?key=<encoded
            // keyword>&pageNumber=<DEFAULT_PAGE_NUMBER>, and loadSingers then puts domainNameApi
            // in place of the token.
            loadSingers(adapterSinger, String.format("%s/singer/searchSinger?key=%s&pageNumber=%s", "domain_name_api", AlbumSearchFragment.encodeKeyword(keyword), UrlUtils.DEFAULT_PAGE_NUMBER),
                    singerList, progressBarListSinger, true);
        }

        // onLoadMore hands its page number straight to the API query as pageNumber.
        scrollListener = new EndlessRecyclerViewScrollListener(recyclerViewLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNextDataFromApi(page);
            }
        };

        recyclerViewSinger.addOnScrollListener(scrollListener);

        recyclerViewSinger.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerViewSinger,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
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

        return rootView;
    }

    private void loadNextDataFromApi(int page) {
        // Paging stays off after an empty page, until a pull-to-refresh response or a new keyword
        // turns it back on.
        if (!loadable) {
            return;
        }

        // Same URL as the first load, with the scroll listener's page number instead of
        // DEFAULT_PAGE_NUMBER.
        loadSingers(adapterSinger, String.format("%s/singer/searchSinger?key=%s&pageNumber=%s", "domain_name_api", AlbumSearchFragment.encodeKeyword(keyword), page), singerList,
                progressBarListSinger, true);
    }


    public void fetchTimelineAsync() {
        // Offline nothing can be fetched: the list is kept and the spinner stops.
        if (!NetworkHelper.isOnline(getActivity())) {
            swipeContainer.setRefreshing(false);
            return;
        }

        // A refresh uses the swipe spinner instead, so the progress bar is hidden and loadSingers
        // gets showProgressBar false.
        progressBarListSinger.setVisibility(View.GONE);
        // Only the adapter is cleared here; loadable keeps its value until the refresh response
        // arrives.
        adapterSinger.clear();

        loadSingers(adapterSinger, String.format("%s/singer/searchSinger?key=%s&pageNumber=%s", "domain_name_api", AlbumSearchFragment.encodeKeyword(keyword), UrlUtils.DEFAULT_PAGE_NUMBER),
                singerList, progressBarListSinger, false);
    }


    /**
     * Entry point for a new keyword. It resets the adapter, the list and the paging flag, then
     * loads the default page with the progress bar. It uses views set in onCreateView, so it must
     * not run before that.
     */
    public void searchData(String keyword) {
        this.keyword = keyword;

        progressBarListSinger.setVisibility(View.GONE);
        adapterSinger.clear();
        singerList.clear();
        loadable = true;

        loadSingers(adapterSinger, String.format("%s/singer/searchSinger?key=%s&pageNumber=%s", "domain_name_api", AlbumSearchFragment.encodeKeyword(keyword), UrlUtils.DEFAULT_PAGE_NUMBER),
                singerList, progressBarListSinger, true);

    }

    private void loadSingers(SingerAdapter adapterSinger, String urlApi, List<Singer> singers, ProgressBar progressBar, boolean showProgressBar) {
        // The empty-result message is hidden at the start of every load, even one that stops below
        // because the device is offline.
        textViewMsg.setVisibility(View.GONE);
        // Offline, no request is queued and the progress bar keeps its state.
        if (!NetworkHelper.isOnline(getActivity())) {
            return;
        }
        if (domainNameApi != null) {
            doSearchSinger(adapterSinger, urlApi.replace("domain_name_api", domainNameApi), singers, progressBar, showProgressBar);
        }
    }

    private void doSearchSinger(final SingerAdapter adapterSinger, String urlApi, final List<Singer> singers, final ProgressBar progressBar, final boolean showProgressBar) {

        if (showProgressBar)
            progressBar.setVisibility(View.VISIBLE);
        JsonArrayRequest request = new JsonArrayRequest(
                urlApi,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty page marks the end of results and stops infinite scroll.
                        if (response.length() == 0) {
                            loadable = false;
                        }

                        // Each object is converted on its own; one that throws JSONException is
                        // skipped and the rest are still added.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject singerObj = response.getJSONObject(i);
                                singers.add(ConverterUtils.buildSinger(singerObj));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        adapterSinger.notifyDataSetChanged();
                        if (showProgressBar) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            swipeContainer.setRefreshing(false);
                            loadable = true;
                        }
                        // Checks the whole list, so the message appears only when nothing is
                        // loaded at all, not when only a later page is empty.
                        if (singers.isEmpty()) {
                            textViewMsg.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any error both spinners are stopped, whichever mode started the request, and
                // loadable is left unchanged.
                progressBar.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                if (singers.isEmpty()) {
                    textViewMsg.setVisibility(View.VISIBLE);
                }
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

}
