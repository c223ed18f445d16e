package com.dravilio.app;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.dravilio.app.remote.MusicProviderSource;
import com.dravilio.app.remote.StorageMusicSource;
import com.dravilio.app.utils.LogHelper;
import com.dravilio.app.utils.StorageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Plays the queue stored with StorageUtil from the stored index. Every screen asks for it with
 * playFromMediaId("0"), so the media id carries no song; the session's metadata media id is the
 * song id of the track that plays.
 */
public class MusicService extends MediaBrowserServiceCompat {
    private static final String TAG = LogHelper.makeLogTag(MusicService.class);
    private static final String MEDIA_ID_ROOT = "__ROOT__";

    private MediaSessionCompat session;
    private MediaPlayer player;
    private List<MediaMetadataCompat> queue = new ArrayList<>();
    private int index;
    private int state = PlaybackStateCompat.STATE_NONE;

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, "MusicService");
        session.setCallback(new MediaSessionCallback());
        setSessionToken(session.getSessionToken());
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        session.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        return new BrowserRoot(MEDIA_ID_ROOT, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // No screen browses the service: every one plays the stored queue through playFromMediaId.
        result.sendResult(new ArrayList<>());
    }

    private List<MediaMetadataCompat> storedQueue() {
        List<MediaMetadataCompat> tracks = new ArrayList<>();
        for (Iterator<MediaMetadataCompat> it = new StorageMusicSource(this).iterator(); it.hasNext(); ) {
            tracks.add(it.next());
        }
        return tracks;
    }

    private final class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            queue = storedQueue();
            playAt(new StorageUtil(MusicService.this).loadAudioIndex());
        }

        @Override
        public void onPlay() {
            if (player != null && state == PlaybackStateCompat.STATE_PAUSED) {
                player.start();
                setState(PlaybackStateCompat.STATE_PLAYING);
            } else if (player == null) {
                onPlayFromMediaId("0", null);
            }
        }

        @Override
        public void onPause() {
            if (player != null && player.isPlaying()) {
                player.pause();
                setState(PlaybackStateCompat.STATE_PAUSED);
            }
        }

        @Override
        public void onSkipToNext() {
            skipBy(1);
        }

        @Override
        public void onSkipToPrevious() {
            skipBy(-1);
        }
    }

    private void skipBy(int step) {
        if (!queue.isEmpty()) {
            playAt((index + step + queue.size()) % queue.size());
        }
    }

    private void playAt(int position) {
        if (position < 0 || position >= queue.size()) {
            setState(PlaybackStateCompat.STATE_ERROR);
            return;
        }
        index = position;
        // The screens read the stored index, so it follows the track that plays.
        new StorageUtil(this).storeAudioIndex(index);
        MediaMetadataCompat track = queue.get(index);
        session.setActive(true);
        session.setMetadata(track);
        releasePlayer();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnPreparedListener(mp -> {
            mp.start();
            setState(PlaybackStateCompat.STATE_PLAYING);
        });
        player.setOnCompletionListener(mp -> skipBy(1));
        player.setOnErrorListener((mp, what, extra) -> {
            LogHelper.d(TAG, "MediaPlayer error ", what, " ", extra);
            setState(PlaybackStateCompat.STATE_ERROR);
            return true;
        });
        try {
            player.setDataSource(track.getString(MusicProviderSource.CUSTOM_METADATA_TRACK_SOURCE));
            player.prepareAsync();
            setState(PlaybackStateCompat.STATE_BUFFERING);
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            LogHelper.d(TAG, "Cannot play ", track.getDescription().getMediaId(), ": ", e);
            setState(PlaybackStateCompat.STATE_ERROR);
        }
    }

    private void setState(int newState) {
        state = newState;
        long position = player != null && (state == PlaybackStateCompat.STATE_PLAYING
                || state == PlaybackStateCompat.STATE_PAUSED) ? player.getCurrentPosition() : 0;
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(state, position, 1.0f)
                .build());
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
