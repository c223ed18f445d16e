package com.dravilio.app.activity;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.appcompat.app.AppCompatActivity;

import com.dravilio.app.MusicService;
import com.dravilio.app.R;
import com.dravilio.app.utils.LogHelper;

/**
 * Connects to the music service while the activity is started and sets the session's controller
 * on the activity, so fragments and adapters reach playback through
 * MediaControllerCompat.getMediaController(activity).
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = LogHelper.makeLogTag(BaseActivity.class);

    private MediaBrowserCompat mMediaBrowser;

    private final MediaBrowserCompat.ConnectionCallback mConnectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    LogHelper.d(TAG, "onConnected");
                    connectToSession(mMediaBrowser.getSessionToken());
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, MusicService.class), mConnectionCallback, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMediaBrowser.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMediaBrowser.disconnect();
    }

    public MediaBrowserCompat getMediaBrowser() {
        return mMediaBrowser;
    }

    public MediaControllerCompat getSupportMediaController() {
        return MediaControllerCompat.getMediaController(this);
    }

    /**
     * For the MediaFragmentListener hosts: a tapped song's screen has stored the queue and its
     * index, so playback is asked for with media id "0".
     */
    public void onMediaItemSelected(MediaBrowserCompat.MediaItem item) {
        // Before the media browser connects there is no controller to ask.
        if (getSupportMediaController() != null) {
            getSupportMediaController().getTransportControls().playFromMediaId("0", null);
        }
    }

    public void setToolbarTitle(CharSequence title) {
        setTitle(title == null ? getString(R.string.app_name) : title);
    }

    /**
     * Called once the activity's media controller is set; the default does nothing.
     */
    protected void onMediaControllerConnected() {
    }

    /**
     * The purchase check: nothing in the app unlocks it.
     */
    protected boolean isProVersion() {
        return false;
    }

    private void connectToSession(MediaSessionCompat.Token token) {
        MediaControllerCompat mediaController = new MediaControllerCompat(this, token);
        MediaControllerCompat.setMediaController(this, mediaController);
        onMediaControllerConnected();
    }
}
