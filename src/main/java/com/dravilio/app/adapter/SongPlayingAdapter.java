/*
 * Shows songs in transparent rows and marks the one that matches the active media session with an
 * equalizer icon. getView fills text and thumbnail like the other song adapters. It then asks the
 * activity's MediaControllerCompat for the current media id and playback state and maps them onto
 * one of the row states. The state last drawn into a row is cached on the row's tag, so the icon
 * drawable is rebuilt only when that state changes. The two tint lists are static: they are built
 * from the first context that needs them and shared by every instance.
 */
package com.dravilio.app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.toolbox.ImageLoader;
import com.dravilio.app.R;
import com.dravilio.app.app.AppController;
import com.dravilio.app.domain.Singer;
import com.dravilio.app.domain.Song;
import com.dravilio.app.ui.CircleImageViewNetwork;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SongPlayingAdapter extends BaseAdapter {

    // Row states for the play indicator
    static final int STATE_INVALID = -1;
    static final int STATE_NONE = 0;
    /**
     * Every row starts as STATE_PLAYABLE; only the row whose id equals the session's media id can
     * become none, paused or playing.
     */
    static final int STATE_PLAYABLE = 1;
    static final int STATE_PAUSED = 2;
    static final int STATE_PLAYING = 3;
    /**
     * Static tint lists, filled lazily by initializeColorStateLists and reused for every row and
     * adapter instance.
     */
    private static ColorStateList sColorStatePlaying;
    private static ColorStateList sColorStateNotPlaying;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private Context context;
    private LayoutInflater inflater;
    private List<Song> songs;
    /**
     * Set only in the constructor; when false, every row's genre text is blanked.
     */
    private boolean displayGenre;

    public SongPlayingAdapter(Context context, List<Song> songs, boolean displayGenre) {
        this.context = context;
        this.songs = songs;
        this.displayGenre = displayGenre;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int location) {
        return songs.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        // The inflater is fetched from the context on the first call and reused afterwards.
        if (inflater == null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Get the corresponding layout resource for this row
        int itemState = STATE_INVALID;
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.song_item_transparent, parent, false);
        } else {
            // as a performance optimization, we cache the item state on a tag
            Object tag = itemView.getTag(R.id.tag_mediaitem_state_cache);
            // The tag is absent on a recycled row that never reached the end of this method.
            // itemState then stays STATE_INVALID, which forces the icon to be drawn.
            if (tag != null) {
                // Unboxes the Integer that setTag stored at the end of an earlier bind.
                itemState = (int) tag;
            }
        }

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        TextView songNameTextView = (TextView) itemView
                .findViewById(R.id.textView_song_name);
        TextView representTextView = (TextView) itemView
                .findViewById(R.id.textView_represent);
        TextView playsTextView = (TextView) itemView
                .findViewById(R.id.textView_plays);
        TextView genreTextView = (TextView) itemView
                .findViewById(R.id.textView_genre);
        ImageView playEqImageView = (ImageView) itemView.findViewById(R.id.play_eq);

        CircleImageViewNetwork thumbnailImageView = (CircleImageViewNetwork) itemView
                .findViewById(R.id.song_thumbnail);

        Song song = songs.get(position);

        // check playing
        int newState = STATE_PLAYABLE;
        // The cast requires the context passed in to be a FragmentActivity. A null controller, or
        // one without metadata, leaves this row playable.
        MediaControllerCompat controllerCompat = MediaControllerCompat.getMediaController((FragmentActivity) context);
        if (controllerCompat != null && controllerCompat.getMetadata() != null) {
            String mediaId = controllerCompat.getMetadata().getDescription().getMediaId();
            String songId = song.getSongID();
            // Only an exact match of the session's media id with this song's id changes the state:
            // session id "42" against song id "42" marks that row, and every other row stays
            // playable.
            if (mediaId != null && mediaId.equals(songId)) {
                PlaybackStateCompat pbState = controllerCompat.getPlaybackState();
                // A missing state or STATE_ERROR maps to STATE_NONE, which hides the icon. Any
                // state other than playing, such as buffering or stopped, counts as paused.
                if (pbState == null ||
                        pbState.getState() == PlaybackStateCompat.STATE_ERROR) {
                    newState = STATE_NONE;
                } else {
                    if (pbState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                        newState = STATE_PLAYING;
                    } else {
                        newState = STATE_PAUSED;
                    }
                }
            }
        }

        // thumbnail image
        try {
            // An empty singer list makes get(0) throw; that or any other exception here shows the
            // launcher icon.
            thumbnailImageView.setImageUrl(song.getSingers().get(0)
                    .getImageURL(), imageLoader);
        } catch (Exception e) {
            thumbnailImageView.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.ic_launcher));
        }

        // name
        songNameTextView.setText(song.getSongName());

        List<String> singerNames = new ArrayList<String>();
        for (Singer singer : song.getSingers()) {
            singerNames.add(singer.getSingerName());
        }
        // Singer names are joined with " - ", so A and B give "A - B".
        representTextView.setText(StringUtils.join(singerNames, " - "));

        // plays
        playsTextView.setText(String.valueOf(song.getPlays()));

        // genre
        if (displayGenre)
            genreTextView.setText(song.getGenre());
        else genreTextView.setText("");

        // Skips icon work when the cached state equals the new one. Example: a row tagged
        // STATE_PLAYING (3) rebound to another song gets newState STATE_PLAYABLE (1); since 3
        // differs from 1, the icon is hidden and the tag becomes 1.
        if (itemState == STATE_INVALID || itemState != newState) {
            if (sColorStateNotPlaying == null || sColorStatePlaying == null) {
                initializeColorStateLists(context);
            }

            Drawable playEqDrawable = null;
            // Paused and playing both use the playing tint. STATE_NONE and STATE_PLAYABLE fall to
            // the default case and hide the icon.
            switch (newState) {
                case STATE_PAUSED:
                    playEqDrawable = ContextCompat.getDrawable(context, R.drawable.ic_equalizer3_white_36dp);
                    DrawableCompat.setTintList(playEqDrawable, sColorStatePlaying);
                    playEqImageView.setImageDrawable(playEqDrawable);
                    playEqImageView.setVisibility(View.VISIBLE);
                    break;

                case STATE_PLAYING:
                    // The cast assumes this resource is an animation drawable. It is started after
                    // being set, so the moving bars appear only in the playing row.
                    AnimationDrawable eqAnimation =
                            (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.ic_equalizer_white_36dp);
                    DrawableCompat.setTintList(eqAnimation, sColorStatePlaying);
                    playEqImageView.setImageDrawable(eqAnimation);
                    playEqImageView.setVisibility(View.VISIBLE);
                    eqAnimation.start();
                    break;

                default:
                    playEqImageView.setVisibility(View.GONE);
                    break;
            }

            // Stores the state just drawn, so the next bind of this view can skip the icon work
            // when the state is unchanged.
            itemView.setTag(R.id.tag_mediaitem_state_cache, newState);
        }

        return itemView;
    }

    /**
     * Reads both colors from the given context's resources and wraps each in a single-color state
     * list.
     */
    private void initializeColorStateLists(Context ctx) {
        sColorStateNotPlaying = ColorStateList.valueOf(ctx.getResources().getColor(
                R.color.media_item_icon_not_playing));
        sColorStatePlaying = ColorStateList.valueOf(ctx.getResources().getColor(
                R.color.media_item_icon_playing));
    }
}
