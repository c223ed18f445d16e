package com.dravilio.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dravilio.app.R;
import com.dravilio.app.domain.Song;
import com.dravilio.app.fragment.CurrentListFragment;
import com.dravilio.app.fragment.MediaFragmentListener;
import com.dravilio.app.utils.AlbumArtCache;
import com.dravilio.app.utils.StorageUtil;

/**
 * The player: the current song with its art, previous, play/pause and next, adding the song to
 * the favourites, and the play queue below.
 */
public class FullScreenPlayerActivity extends BaseActivity implements MediaFragmentListener {
    public static final String EXTRA_CURRENT_MEDIA_DESCRIPTION = "com.example.android.uamp.CURRENT_MEDIA_DESCRIPTION";

    private TextView line1;
    private TextView line2;
    private ImageView backgroundImage;
    private Button playPause;
    private String currentArtUrl;
    private CurrentListFragment currentListFragment;

    private final MediaControllerCompat.Callback mCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            updatePlaybackState(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (metadata != null) {
                updateMediaDescription(metadata.getDescription());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_player);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        backgroundImage = findViewById(R.id.background_image);
        playPause = findViewById(R.id.play_pause);

        findViewById(R.id.prev).setOnClickListener(v ->
                getSupportMediaController().getTransportControls().skipToPrevious());
        findViewById(R.id.next).setOnClickListener(v ->
                getSupportMediaController().getTransportControls().skipToNext());
        playPause.setOnClickListener(v -> {
            PlaybackStateCompat state = getSupportMediaController().getPlaybackState();
            if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                getSupportMediaController().getTransportControls().pause();
            } else {
                getSupportMediaController().getTransportControls().play();
            }
        });
        findViewById(R.id.add_favorite).setOnClickListener(v -> addCurrentToFavorites());

        if (savedInstanceState == null) {
            currentListFragment = new CurrentListFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.current_list_container, currentListFragment)
                    .commit();
        } else {
            currentListFragment = (CurrentListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.current_list_container);
        }
        updateFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateFromIntent(intent);
    }

    @Override
    protected void onMediaControllerConnected() {
        MediaControllerCompat controller = getSupportMediaController();
        controller.registerCallback(mCallback);
        if (controller.getMetadata() != null) {
            updateMediaDescription(controller.getMetadata().getDescription());
        }
        updatePlaybackState(controller.getPlaybackState());
        currentListFragment.onConnected();
    }

    @Override
    protected void onStop() {
        if (getSupportMediaController() != null) {
            getSupportMediaController().unregisterCallback(mCallback);
        }
        super.onStop();
    }

    /**
     * The description that the tapped screen had is shown until the controller connects.
     */
    private void updateFromIntent(Intent intent) {
        MediaDescriptionCompat description = intent.getParcelableExtra(EXTRA_CURRENT_MEDIA_DESCRIPTION);
        if (description != null) {
            updateMediaDescription(description);
        }
    }

    private void updateMediaDescription(MediaDescriptionCompat description) {
        line1.setText(description.getTitle());
        line2.setText(description.getSubtitle());
        getSupportActionBar().setTitle(description.getTitle());
        if (description.getIconUri() != null) {
            fetchArt(description.getIconUri().toString());
        }
    }

    private void fetchArt(String artUrl) {
        currentArtUrl = artUrl;
        Bitmap art = AlbumArtCache.getInstance().getBigImage(artUrl);
        if (art != null) {
            backgroundImage.setImageBitmap(art);
            return;
        }
        AlbumArtCache.getInstance().fetch(artUrl, (url, bitmap) -> {
            // A later song may have been shown while this art was loading.
            if (url.equals(currentArtUrl)) {
                backgroundImage.setImageBitmap(bitmap);
            }
        });
    }

    private void updatePlaybackState(PlaybackStateCompat state) {
        boolean playing = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
        playPause.setText(playing ? R.string.pause : R.string.play);
    }

    private void addCurrentToFavorites() {
        MediaMetadataCompat metadata = getSupportMediaController() == null ? null : getSupportMediaController().getMetadata();
        if (metadata == null) {
            return;
        }
        String mediaId = metadata.getDescription().getMediaId();
        StorageUtil storage = new StorageUtil(getApplicationContext());
        for (Song song : storage.loadAudio()) {
            if (song.getSongID().equals(mediaId)) {
                storage.addFavorite(song);
                Toast.makeText(this, R.string.msg_add_favorite, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
