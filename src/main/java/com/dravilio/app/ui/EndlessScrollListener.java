package com.dravilio.app.ui;

import android.widget.AbsListView;

/**
 * Asks for the next page when a ListView is scrolled near its end. The caller loads the first
 * page itself, so the first request is for page 2, then 3, and so on.
 * <p>
 * After a request, no other is made until the item count grows, so no page is asked twice and a
 * page that comes back empty ends the paging. When the item count shrinks (a refresh cleared the
 * list), paging starts again from page 2.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    /**
     * The page the caller loads itself, before any scrolling.
     */
    private static final int STARTING_PAGE_INDEX = 1;

    // Items left below the last visible one before more are loaded
    private int visibleThreshold = 5;
    // The last page asked for
    private int currentPage = STARTING_PAGE_INDEX;
    // The item count after the last page arrived
    private int previousTotalItemCount = 0;
    // True while waiting for a page to arrive
    private boolean loading = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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

        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            // The page counts as asked only when the caller says it is loading it; otherwise the
            // same page is offered again on the next scroll.
            loading = onLoadMore(currentPage + 1, totalItemCount);
            if (loading) {
                currentPage++;
            }
        }
    }

    /**
     * Called with the page to load next, from 2 upwards. Returns true if more data is being
     * loaded.
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
