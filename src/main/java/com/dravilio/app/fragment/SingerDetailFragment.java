/*
 * Shows one singer's name, description and picture, taking the Singer from the host activity
 * through the nested interface. While started, it listens to the activity's media controller. The
 * callback is registered in onConnected, which onStart reaches when the activity's
 * MediaBrowserCompat is already connected, and it is unregistered in onStop. The callback itself
 * only logs metadata and playback-state changes.
 */
package com.dravilio.app.fragment;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dravilio.app.R;
import com.dravilio.app.app.AppController;
import com.dravilio.app.domain.Singer;
import com.dravilio.app.domain.Song;
import com.dravilio.app.utils.AlbumArtCache;
import com.dravilio.app.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class SingerDetailFragment extends Fragment {

    private static final String TAG = LogHelper.makeLogTag(SingerDetailFragment.class);
    private TextView tv_singerName;
    private TextView textViewSingerInfo;
    private List<Song> songList = new ArrayList<>();
    private Singer singer;
    private NetworkImageView imageSinger;
    /**
     * Volley image loader taken from the application singleton and handed to NetworkImageView to
     * fetch the singer picture.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public SingerDetailFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must implement IGetSingerInfoFromActivity, otherwise this cast throws
        // ClassCastException; a null Singer would fail at the first getter below.
        IGetSingerInfoFromActivity singerInfoFromActivity = ((IGetSingerInfoFromActivity) getActivity());
        singer = singerInfoFromActivity.getSinger();

        // Lookups go through getActivity(), so these ids are resolved in the whole activity
        // layout, which by this callback includes the view inflated in onCreateView.
        tv_singerName = (TextView) getActivity().findViewById(R.id.textView_singer_name);
        imageSinger = (NetworkImageView) getActivity().findViewById(R.id.singer_detail_thumbnail);
        textViewSingerInfo = (TextView) getActivity().findViewById(R.id.textView_singer_description);

        tv_singerName.setText(getResources().getString(R.string.singer_holder, singer.getSingerName()));
        textViewSingerInfo.setText(singer.getDescription());
        // Any exception from setting the image URL is caught, so the method still reaches the
        // AlbumArtCache call below.
        try{
            imageSinger.setImageUrl(singer.getImageURL(), imageLoader);
        }catch(Exception e){
        }

        AlbumArtCache.getInstance().getBigImage(singer.getImageURL());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_singer, container, false);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host activity must implement MediaFragmentListener. If its browser is not connected
        // yet, nothing is registered here and registration happens only when onConnected() is
        // called.
        MediaBrowserCompat mediaBrowser = ((MediaFragmentListener) getActivity()).getMediaBrowser();
        if (mediaBrowser.isConnected()) {
            onConnected();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the registration made in onConnected. getMediaController returns null when the
        // activity has no controller set, and the check covers that case.
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.unregisterCallback(mMediaControllerCallback);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    public void onConnected() {
        // A detached fragment has no activity to take a controller from, so the method returns
        // early.
        if (isDetached()) {
            return;
        }
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.registerCallback(mMediaControllerCallback);
        }
    }

    private final MediaControllerCompat.Callback mMediaControllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    super.onMetadataChanged(metadata);
                    // Guards the getDescription() call below against a cleared metadata value.
                    if (metadata == null) {
                        return;
                    }
                    LogHelper.d(TAG, "Received metadata change to media ",
                            metadata.getDescription().getMediaId());
                }

                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    super.onPlaybackStateChanged(state);
                    LogHelper.d(TAG, "Received state change: ", state);
                }
            };


    // The main idea is that instead of accessing activity fields directly
    // fragment defines an interface, which activity implements.
    public interface IGetSingerInfoFromActivity{
        // this method is exposed for the fragment to retrieve data from Activity
        public Singer getSinger();
    }
}
