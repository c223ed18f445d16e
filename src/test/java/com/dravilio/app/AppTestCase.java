/*
 * Base for Robolectric tests that run the app's screens against the MusicApiServer that AppHost
 * provides. Before each test, installHost sets up the host and empties the server's request log.
 * It then sets the http.proxyPort system property to the server's port, and serverDown swaps that
 * for a closed port. The helpers launch activities and idle the looper until a condition holds or
 * a short limit passes. They also read the request log and drive lists by item click, touch taps
 * or the pull-to-refresh listener.
 */
package com.dravilio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravilio.app.activity.BaseActivity;
import com.dravilio.app.host.AppHost;
import com.dravilio.app.host.MusicApiServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app under Robolectric with the host stand-ins, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected MusicApiServer server;

    @Before
    public void installHost() {
        AppHost.install();
        server = AppHost.server();
        // Clearing the log first means requests() sees only what this test sends.
        server.clearRequests();
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Points the app's requests at a closed port, as with the API server down. */
    protected static void serverDown() throws IOException {
        // Port 0 picks a free port, and the socket closes when the try ends, so connections to
        // that port are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        if (activity instanceof BaseActivity) {
            // For a BaseActivity, the launch also waits until its media controller is set, within
            // waitFor's limit.
            waitFor(() -> ((BaseActivity) activity).getSupportMediaController() != null);
        }
        return activity;
    }

    protected static void waitFor(BooleanSupplier done) {
        // A false result from idleUntil fails the test with the message "condition not reached".
        assertTrue("condition not reached", AppHost.idleUntil(done, 10_000));
    }

    /** Lets queued answers arrive, for checks that something did NOT happen. */
    protected static void settle() {
        // The condition never holds, so this always idles for the full 300 limit.
        AppHost.idleUntil(() -> false, 300);
    }

    /** The requests the app sent whose path contains part. */
    protected List<String> requests(String part) {
        return server.requests().stream().filter(r -> r.contains(part)).collect(Collectors.toList());
    }

    protected static int count(View list) {
        // This handles both list kinds, and any other View fails the cast to RecyclerView.
        return list instanceof ListView ? ((ListView) list).getAdapter().getCount()
                : ((RecyclerView) list).getAdapter().getItemCount();
    }

    protected static void clickRow(ListView list, int position) {
        // It builds a fresh row view for the position and passes the position as the id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** A finger tap on the row at position, which must be laid out. */
    protected static void tap(RecyclerView list, int position) {
        // Scrolling and settling first get the row laid out, so findViewByPosition has a view to
        // return.
        list.scrollToPosition(position);
        settle();
        View row = list.getLayoutManager().findViewByPosition(position);
        // The tap lands in the row's centre, in the list's coordinates. A row at left 0 and top
        // 300, 400 wide and 100 high, is tapped at (200, 350).
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 10 ms after the down, well short of a long press, so the list treats
        // it as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The pull-to-refresh gesture's end: the layout calls its listener. */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) {
        // The layout's private mListener field is read by reflection, as SwipeRefreshLayout has no
        // getter for it.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        // The refreshing state is set before the listener runs, as after a real pull.
        swipe.setRefreshing(true);
        listener.onRefresh();
    }

    protected static Intent nextStarted(Activity activity) {
        // This pops the next started intent, so each call returns a later one, or null once none
        // are left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
