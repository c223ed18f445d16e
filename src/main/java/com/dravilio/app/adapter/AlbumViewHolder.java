/*
 * Holds the four child views of one album row, found by id once when the row is created, so
 * AlbumAdapter can bind data without repeated lookups.
 */
package com.dravilio.app.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.dravilio.app.R;

public class AlbumViewHolder extends RecyclerView.ViewHolder {
    public TextView titleTextView;
    public TextView singersTextView;
    public NetworkImageView coverImageView;
    public TextView txtPlay;

    public AlbumViewHolder(View v) {
        super(v);
        titleTextView = (TextView) v.findViewById(R.id.titleTextView);
        singersTextView = (TextView) v.findViewById(R.id.singersTextView);
        // Cast to Volley's NetworkImageView so the adapter can give it a URL and a loader instead
        // of a bitmap.
        coverImageView = (NetworkImageView) v.findViewById(R.id.coverImageView);
        txtPlay = (TextView) v.findViewById(R.id.txtPlay);
    }
}
