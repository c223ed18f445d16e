/*
 * Shows the songs currently stored for playback and keeps their rows in step with the media
 * session. onCreateView finds the ListView and sets the click handler, onActivityCreated then
 * builds the adapter and loads the list from StorageUtil once when it is empty. A tap stores the
 * whole list and the tapped index, calls the host activity's onMediaItemSelected with null, then
 * calls inscreaseSongPlay with that song's ID. Between onStart and onStop a MediaControllerCompat
 * callback is registered once the media browser is connected, and each playback or metadata change
 * rebinds the rows.
 */
package com.dravilio.app.fragment;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.dravilio.app.R;
import com.dravilio.app.adapter.SongPlayingAdapter;
import com.dravilio.app.domain.Song;
import com.dravilio.app.utils.LogHelper;
import com.dravilio.app.utils.StorageUtil;

import java.util.ArrayList;
import java.util.List;

public class CurrentListFragment extends AbstractFragmentBspn {
    private static final String TAG = LogHelper.makeLogTag(CurrentListFragment.class);

    private ListView listViewSongs;
    private SongPlayingAdapter adapterSong;
    /**
     * The list the adapter displays; loadSong replaces its contents in place so the adapter keeps
     * the same instance.
     */
    private List<Song> songList = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, which has already set listViewSongs; building the adapter
        // earlier would meet a null view.
        adapterSong = new SongPlayingAdapter(getContext(), songList, true);
        listViewSongs.setAdapter(adapterSong);

        // Reads the stored queue only when nothing is held yet.
        if (songList.isEmpty()) loadSong(adapterSong, songList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_list_song_current, container, false);
        listViewSongs = rootView.findViewById(R.id.listView_songs_current);

        if (songList == null) songList = new ArrayList<>();

        listViewSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                 @Override
                                                 public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                                                     // The list and the index are written to storage
                                                     // before the activity is notified, so whatever
                                                     // handles the selection can read them.
                                                     StorageUtil storage = new StorageUtil(getContext());
                                                     storage.storeAudio(songList);
                                                     storage.storeAudioIndex(position);

                                                     ((MediaFragmentListener) getActivity()).onMediaItemSelected(null);
                                                     // Uses the tapped row's position in songList to find
                                                     // the song ID.
                                                     inscreaseSongPlay(songList.get(position).getSongID());
                                                 }
                                             }
        );
        return rootView;
    }

    @Override
    protected FragmentActivity getCurrentActivity() {
        return getActivity();
    }

    /**
     ****For MediaControl
     ****
     ***/

    @Override
    public void onStart() {
        super.onStart();
        // If the browser is already connected, the callback is registered now; otherwise
        // registration waits for a later call to onConnected.
        if (((MediaFragmentListener) getActivity()).getMediaBrowser().isConnected()) {
            onConnected();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // There may be no controller if the activity never set one, hence the null check before
        // unregistering.
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.unregisterCallback(mMediaControllerCallback);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Callback that refreshes the list on playback and metadata changes
    private final MediaControllerCompat.Callback mMediaControllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    super.onPlaybackStateChanged(state);
                    LogHelper.d(TAG, "Received state change: ", state);
                    //update your list...
                    adapterSong.notifyDataSetChanged();
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    super.onMetadataChanged(metadata);
                    if (metadata == null) {
                        return;
                    }
                    LogHelper.d(TAG, "Received metadata change to media ",
                            metadata.getDescription().getMediaId());
                    //update your list...
                    adapterSong.notifyDataSetChanged();
                }
            };

    public void onConnected() {
        // A detached fragment has no activity to take the controller from, so nothing is
        // registered.
        if (isDetached()) {
            return;
        }
        // getSupportMediaController comes from the base class; registration and the refresh happen
        // only if it returns a controller.
        MediaControllerCompat controller = getSupportMediaController();
        if (controller != null) {//onConnected ok
            controller.registerCallback(mMediaControllerCallback);
            adapterSong.notifyDataSetChanged();
        }
    }

    private void loadSong(BaseAdapter adapter, List<Song> songsAll) {
        StorageUtil storage = new StorageUtil(getContext());
        // Clears before adding so a reload replaces the stored queue rather than appending a
        // second copy.
        songsAll.clear();
        songsAll.addAll(storage.loadAudio());
        adapter.notifyDataSetChanged();
    }
}
