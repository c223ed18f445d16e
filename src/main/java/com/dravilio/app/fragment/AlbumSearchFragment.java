/*
 * Shows album search results for a keyword in a paged grid, fetching JSON arrays from a remote
 * search endpoint and appending each converted Album to a list the adapter shares. The keyword
 * comes from the hosting activity when the view is built, and searchData can later replace it and
 * restart from the default page. Every request passes through loadAlbumForRemote, which checks
 * connectivity and swaps the "domain_name_api" placeholder for the real base. doSearchAlbum then
 * queues a Volley request whose callbacks update the list, the spinner, the refresh indicator and
 * the empty-result message. The loadable flag is cleared when a page comes back empty, which stops
 * scroll paging until a refresh or a new search sets it again.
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
import com.dravilio.app.activity.IKeywordFromActivity;
import com.dravilio.app.activity.RecyclerItemClickListener;
import com.dravilio.app.adapter.AlbumAdapter;
import com.dravilio.app.app.AppController;
import com.dravilio.app.domain.Album;
import com.dravilio.app.remote.UrlUtils;
import com.dravilio.app.ui.EndlessRecyclerViewScrollListener;
import com.dravilio.app.utils.CalculationUtils;
import com.dravilio.app.utils.ConverterUtils;
import com.dravilio.app.utils.NetworkHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AlbumSearchFragment extends Fragment {
    private RecyclerView recyclerViewAlbum;
    private AlbumAdapter adapterAlbum;
    /**
     * The same list instance is handed to AlbumAdapter and filled by the response callback, so
     * adding to it and calling notifyDataSetChanged is how rows appear; as a field it outlives a
     * rebuilt view.
     */
    private List<Album> albumList = new ArrayList<>();
    /**
     * Set false when a page returns zero items, after which loadNextDataFromApi does nothing; set
     * true again by a finished refresh or by searchData.
     */
    private boolean loadable = true;
    private ProgressBar progressBarListAlbum;
    private SwipeRefreshLayout swipeContainer;
    private String keyword = "";
    private TextView textViewMsg;

    /**
     * Base that replaces the "domain_name_api" token in every URL this class builds;
     * loadAlbumForRemote sends nothing while it is null.
     */
    private String domainNameApi = "http://api.example/rest";
    public AlbumSearchFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_album_search, container, false);

        // The host activity must implement IKeywordFromActivity, or this cast throws
        // ClassCastException.
        keyword = ((IKeywordFromActivity) getActivity()).getKeyword();

        recyclerViewAlbum = rootView.findViewById(R.id.cardViewAlbum);
        textViewMsg = rootView.findViewById(R.id.error_message);


        progressBarListAlbum = (ProgressBar) rootView.findViewById(R.id.progressBar_list_album);
        // Tints the spinner's indeterminate drawable with the primary colour; SRC_IN keeps the
        // drawable's shape and replaces its colour.
        progressBarListAlbum.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        adapterAlbum = new AlbumAdapter(albumList);
        recyclerViewAlbum.setAdapter(adapterAlbum);
        // The column count comes from CalculationUtils for the current context and is fixed for
        // the life of this view.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), CalculationUtils.calculateNoOfColumns(getContext()));
        recyclerViewAlbum.setLayoutManager(layoutManager);

        // Loads only when no albums are held yet, so a view rebuilt for an instance that already
        // has results reuses them instead of refetching.
        if (albumList.isEmpty()) {
            // For keyword "rock & roll" the URL becomes
            // "domain_name_api/album/searchAlbum?key=rock+%26+roll&pageNumber=" plus the default
            // page; the token is replaced later, and isPaging true shows the spinner.
            loadAlbumForRemote(adapterAlbum, String.format("%s/album/searchAlbum?key=%s&pageNumber=%s","domain_name_api", encodeKeyword(keyword), UrlUtils.DEFAULT_PAGE_NUMBER),albumList, progressBarListAlbum, true);
        }

        recyclerViewAlbum.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The page number from the scroll listener is passed through unchanged and becomes
                // the pageNumber parameter.
                loadNextDataFromApi(page);
            }
        });

        recyclerViewAlbum.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), recyclerViewAlbum ,new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {

                        // With CLEAR_TOP and SINGLE_TOP, an AlbumActivity already in the task is
                        // brought to the top and gets the album through onNewIntent, instead of a
                        // second one being created. Album travels as a Serializable extra.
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
                fetchTimelineAsync();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_red_light);

        return rootView;
    }

    // Encodes the keyword for use as a query parameter (the song and singer search tabs use it too)
    static String encodeKeyword(String keyword) {
        // A null keyword yields null, which String.format writes into the URL as the text "null".
        if (keyword == null) return null;
        try {
            return URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so in practice this fallback is not reached;
            // it would return the keyword unencoded.
            return keyword;
        }
    }

    // Append the next page of data into the adapter
    private void loadNextDataFromApi(int page) {
        // Stops paging once an empty page has been seen.
        if (!loadable) return;

        // Page 2, for example, produces "...&pageNumber=2" with the current, re-encoded keyword.
        String url = String.format("%s/album/searchAlbum?key=%s&pageNumber=%s","domain_name_api", encodeKeyword(keyword), page);
        loadAlbumForRemote(adapterAlbum, url,albumList, progressBarListAlbum, true);
    }

    public void fetchTimelineAsync() {
        // Offline nothing can be fetched: the list is kept and the spinner stops.
        if (!NetworkHelper.isOnline(getActivity())) {
            swipeContainer.setRefreshing(false);
            return;
        }
        // The swipe indicator shows progress during a refresh, so the paging spinner is hidden;
        // isPaging false below makes the response stop that indicator and set loadable back to
        // true.
        progressBarListAlbum.setVisibility(View.GONE);
        // The adapter is cleared before the default page is requested again.
        adapterAlbum.clear();
        String url = String.format("%s/album/searchAlbum?key=%s&pageNumber=%s","domain_name_api", encodeKeyword(keyword), UrlUtils.DEFAULT_PAGE_NUMBER);
        loadAlbumForRemote(adapterAlbum, url, albumList, progressBarListAlbum, false);
    }

    public void searchData(String key) {
        //load...remote
        this.keyword = key;
        // A new search shows the spinner, empties both the adapter and the shared list, and
        // re-enables paging, so results for the old keyword are not mixed in.
        progressBarListAlbum.setVisibility(View.VISIBLE);
        adapterAlbum.clear();
        albumList.clear();
        loadable = true;

        String url = String.format("%s/album/searchAlbum?key=%s&pageNumber=%s","domain_name_api", encodeKeyword(key), UrlUtils.DEFAULT_PAGE_NUMBER);
        loadAlbumForRemote(adapterAlbum, url, albumList, progressBarListAlbum, true);
    }

    private void loadAlbumForRemote(AlbumAdapter adapterAlbum, String url, List<Album> albumList, ProgressBar progressBarListAlbum, boolean isPaging) {
        // Hides any earlier "no results" message before each attempt; the callbacks show it again
        // if the list is still empty.
        textViewMsg.setVisibility(View.GONE);

        // When offline, no request is queued and neither callback runs.
        if (!NetworkHelper.isOnline(this.getActivity())) return;
        if (domainNameApi != null) {
            // Every occurrence of the placeholder token is replaced by the base address.
            String currentUrl = url.replace("domain_name_api", domainNameApi);
            doSearchAlbum(adapterAlbum, currentUrl, albumList, progressBarListAlbum, isPaging);
        }

    }

    private void doSearchAlbum(final AlbumAdapter adapterAlbum, String url, final List<Album> albumList, final ProgressBar progressBarListAlbum, final boolean isPaging) {
        // Only paging loads use the spinner; a refresh relies on the swipe indicator instead.
        if (isPaging)
            progressBarListAlbum.setVisibility(View.VISIBLE);
        JsonArrayRequest albumReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty page marks the end of the results for further scrolling.
                        if (response.length() == 0) {
                            loadable = false;
                        }
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                // An element that fails to parse is logged and skipped, and the
                                // remaining elements are still added.
                                Album album = ConverterUtils.buildAlbum(response.getJSONObject(i));
                                albumList.add(album);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The whole data set is marked changed, so the adapter rebinds everything
                        // rather than only the appended range.
                        adapterAlbum.notifyDataSetChanged();
                        // Paging loads hide the spinner; a refresh stops the swipe indicator and
                        // re-enables paging.
                        if (isPaging)
                            progressBarListAlbum.setVisibility(View.GONE);
                        else {
                            swipeContainer.setRefreshing(false);
                            loadable = true;
                        }
                        // The message appears only when no album was added at all, for example
                        // when the first page of a search is empty.
                        if (albumList.isEmpty()) {
                            textViewMsg.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any error both indicators stop; loadable is left as it was, so a later scroll
                // can retry the same page.
                progressBarListAlbum.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                if (albumList.isEmpty()) {
                    textViewMsg.setVisibility(View.VISIBLE);
                }
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(albumReq);
    }
}
