/*
 * Turns the play queue that StorageUtil stored into MediaMetadataCompat tracks for the music
 * provider. Each call to iterator reads the stored list again, so a queue stored after
 * construction is seen on the next iteration. With nothing stored, the iterator is empty.
 */
package com.dravilio.app.remote;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;

import com.dravilio.app.domain.Song;
import com.dravilio.app.utils.SingerUtils;
import com.dravilio.app.utils.StorageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The play queue that the screens stored with StorageUtil, as track metadata. The media id is the
 * song id and the track URL goes under CUSTOM_METADATA_TRACK_SOURCE.
 */
public class StorageMusicSource implements MusicProviderSource {
    private final Context context;

    public StorageMusicSource(Context context) {
        this.context = context;
    }

    @Override
    public Iterator<MediaMetadataCompat> iterator() {
        List<MediaMetadataCompat> tracks = new ArrayList<>();
        // loadAudio returns an empty list rather than null when nothing is stored, so the loop
        // needs no check.
        for (Song song : new StorageUtil(context).loadAudio()) {
            // Duration goes in as milliseconds, as Song keeps it. The artist is a single string
            // built from all of the song's singers.
            tracks.add(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, song.getSongID())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getSongName())
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, SingerUtils.getSingersOfSongToString(song))
                    .putString(MediaMetadataCompat.METADATA_KEY_GENRE, song.getGenre())
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, song.getThumbURL())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.getDuration())
                    .putString(CUSTOM_METADATA_TRACK_SOURCE, song.getSongURL())
                    .build());
        }
        // The iterator runs over a list built for this call only, so using it does not change the
        // stored queue.
        return tracks.iterator();
    }
}
