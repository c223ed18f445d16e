/*
 * Lists favorite songs in song_favorite_item rows. The rows are filled like plain song rows, but
 * the genre is always shown and there is a favorite icon that removes the song. A click on the
 * icon reads the song id from the icon's tag, removes it through StorageUtil and shows a toast. It
 * then reloads the list from storage and redraws. A null list passed to the constructor becomes an
 * empty one, so getCount returns 0 instead of throwing.
 */
package com.dravilio.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.dravilio.app.R;
import com.dravilio.app.app.AppController;
import com.dravilio.app.domain.Singer;
import com.dravilio.app.domain.Song;
import com.dravilio.app.ui.CircleImageViewNetwork;
import com.dravilio.app.utils.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SongFavoriteAdapter extends BaseAdapter {

	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	private Activity activity;
	private LayoutInflater inflater;
	private List<Song> songs;

	public SongFavoriteAdapter(Activity activity, List<Song> songs) {
		this.activity = activity;
        if (songs == null) {
            this.songs = new ArrayList<>();
        } else {
            this.songs = songs;
        }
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The inflater is fetched on the first call and reused afterwards.
		if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
		// A recycled row is reused as is, so every view below is rebound, including its click
		// listener.
		if (convertView == null) {
            convertView = inflater.inflate(R.layout.song_favorite_item, parent, false);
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
		ImageView favoriteImageView = (ImageView) convertView
				.findViewById(R.id.imgFavorite);

		CircleImageViewNetwork thumbnailImageView = (CircleImageViewNetwork) convertView
				.findViewById(R.id.song_thumbnail);

		Song song = songs.get(position);

		// thumbnail image
		try {
			// An empty singer list makes get(0) throw; that or any other exception here shows the
			// launcher icon.
			thumbnailImageView.setImageUrl(song.getSingers().get(0)
                    .getImageURL(), imageLoader);
		} catch (Exception e) {
			thumbnailImageView.setImageDrawable(activity.getResources()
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
		genreTextView.setText(song.getGenre());

		// The id travels on the view's tag, and each bind sets a new tag and a new listener. A
		// recycled row's click therefore removes the song currently shown, not one from an earlier
		// bind.
		favoriteImageView.setTag(song.getSongID());
		favoriteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The tag's toString gives the song id as the String that removeFavorite takes.
				String itemRemove = v.getTag().toString();
				// A new StorageUtil is built from the activity on each click, and the favorites
				// are read back through that same instance after the removal.
				StorageUtil storageUtil = new StorageUtil(activity);
				storageUtil.removeFavorite(itemRemove);
				Toast.makeText(activity,
						activity.getResources().getString(R.string.msg_remove_favorite),
						Toast.LENGTH_SHORT).show();

				// reload list song
				songs.clear();
				// Refills the list in place with what storage now holds, so the rows and the
				// activity's list (the same object) match the stored favorites after the removal.
				songs.addAll(storageUtil.getFavoritesList());
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Empties the shared list in place and redraws.
	 */
	public void clear() {
		songs.clear();
		notifyDataSetChanged();
	}

	/**
	 * Swaps the list reference without a redraw, so rows change only at the next
	 * notifyDataSetChanged; later favorite clicks refill this new list.
	 */
	public void setSongs(List<Song> songs) {
		this.songs = songs;
	}
}
