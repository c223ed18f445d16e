package com.dravilio.app.fragment;

import android.support.v4.media.MediaBrowserCompat;

/**
 * Implemented by activities that host the media fragments; the fragments cast their activity to
 * it.
 */
public interface MediaFragmentListener {
    void onMediaItemSelected(MediaBrowserCompat.MediaItem item);

    void setToolbarTitle(CharSequence title);

    MediaBrowserCompat getMediaBrowser();
}
