package com.dravilio.app.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the grid is scrolled near its end. The caller loads the first page
 * itself, so the first request is for page 2, then 3, and so on.
 * <p>
 * After a request, no other is made until the item count grows, so no page is asked twice and a
 * page that comes back empty ends the paging. When the item count shrinks (a refresh cleared the
 * list), paging starts again from page 2.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    /**
     * The page the caller loads itself, before any scrolling.
     */
    private static final int STARTING_PAGE_INDEX = 1;

    // Rows left below the last visible item before more are loaded; multiplied by the span count
    private int visibleThreshold = 5;
    // The last page asked for
    private int currentPage = STARTING_PAGE_INDEX;
    // The item count after the last page arrived
    private int previousTotalItemCount = 0;
    // True while waiting for a page to arrive
    private boolean loading = true;

    private final GridLayoutManager mLayoutManager;

    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();

        // Fewer items than before means the list was refreshed. Paging starts over; with an empty
        // list it waits for the first page to arrive again.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = STARTING_PAGE_INDEX;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }

        // The count grew, so the page being waited for has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
    }

    /**
     * Called with the page to load next, from 2 upwards.
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
