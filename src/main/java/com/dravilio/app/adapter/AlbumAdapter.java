/*
 * Feeds a RecyclerView with album rows. onCreateViewHolder inflates album_item into an
 * AlbumViewHolder, and onBindViewHolder fills its title, play count, singer text and cover image
 * from the Album at that position. The adapter keeps the caller's list object rather than a copy,
 * so clear and addAll change that same list and then redraw every row.
 */
package com.dravilio.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.dravilio.app.R;
import com.dravilio.app.app.AppController;
import com.dravilio.app.domain.Album;
import com.dravilio.app.utils.SingerUtils;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumViewHolder> {

    /**
     * Shared Volley image loader taken from the application singleton; each cover view fetches its
     * image through it.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private List<Album> list;

    public AlbumAdapter(List<Album> list) {
        this.list = list;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item, parent, false);
        AlbumViewHolder vh = new AlbumViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        // If the field holds no loader, it is fetched again from the singleton so the cover
        // binding below gets one.
        if (imageLoader == null) {
            imageLoader = AppController.getInstance().getImageLoader();
        }
        holder.titleTextView.setText(list.get(position).getAlbumName());
        holder.txtPlay.setText(String.valueOf(list.get(position).getPlays()));
        holder.singersTextView.setText(SingerUtils.getSingersOfAlbumToString(list.get(position), 3));
        holder.coverImageView.setImageUrl(list.get(position).getImageURL(), imageLoader);
    }

    /**
     * Empties the shared list in place, so getItemCount returns 0 and the view shows no rows.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the current rows rather than replacing them: 10 rows plus a page of 5 gives 15.
     */
    public void addAll(List<Album> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
