/*
 * Supplies song rows to a list widget through BaseAdapter. getView reuses a recycled row when one
 * is given, else it inflates song_item. It then fills the thumbnail from the first singer's image
 * URL, along with the song name, the joined singer names, the play count and the genre. The
 * displayGenre flag, fixed at construction, decides whether the genre column is filled or blanked.
 * Item ids are simply positions.
 */
package com.dravilio.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.dravilio.app.R;
import com.dravilio.app.app.AppController;
import com.dravilio.app.domain.Singer;
import com.dravilio.app.domain.Song;
import com.dravilio.app.ui.CircleImageViewNetwork;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SongAdapter extends BaseAdapter {

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private Activity activity;
    private LayoutInflater inflater;
    private List<Song> songs;
    /**
     * Set only in the constructor; when false, every row's genre text is set to empty.
     */
    private boolean displayGenre;

    public SongAdapter(Activity activity, List<Song> songs, boolean displayGenre) {
        this.activity = activity;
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
        // Ids follow positions, so an id names a different song once the list is cleared or
        // refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched from the activity on the first getView call and reused for every
        // later row.
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // A recycled row still holds the previous song's text. Every field below is therefore set
        // on each call, including the blank genre.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.song_item, parent, false);
        }
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        TextView songNameTextView = (TextView) convertView
                .findViewById(R.id.textView_song_name);
        TextView representTextView = (TextView) convertView
                .findViewById(R.id.textView_represent);
        TextView playsTextView = (TextView) convertView
                .findViewById(R.id.textView_plays);
        TextView genreTextView = (TextView) convertView
                .findViewById(R.id.textView_genre);

        CircleImageViewNetwork thumbnailImageView = (CircleImageViewNetwork) convertView
                .findViewById(R.id.song_thumbnail);

        Song song = songs.get(position);

        // thumbnail image
        try {
            // An empty singer list makes get(0) throw; that or any other exception here shows the
            // launcher icon instead.
            thumbnailImageView.setImageUrl(song.getSingers().get(0).getImageURL(), imageLoader);
        } catch (Exception e) {
            thumbnailImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_launcher));
        }

        // name
        songNameTextView.setText(song.getSongName());

        List<String> singerNames = new ArrayList<String>();
        for (Singer singer : song.getSingers()) {
            singerNames.add(singer.getSingerName());
        }
        // Joins the singer names with " - ": singers A and B give "A - B", one singer shows only
        // the name, and none gives an empty string.
        representTextView.setText(StringUtils.join(singerNames, " - "));

        // plays
        playsTextView.setText(String.valueOf(song.getPlays()));

        // genre
        if (displayGenre)
            genreTextView.setText(song.getGenre());
        else genreTextView.setText("");

        return convertView;
    }

    /**
     * Empties the list given to the constructor, which the caller also holds, then redraws.
     */
    public void clear() {
        songs.clear();
        notifyDataSetChanged();
    }
}
