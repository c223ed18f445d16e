/*
 * Caches the name text view and the circular network image view of one singer row, so
 * SingerAdapter can bind without looking them up on each bind.
 */
package com.dravilio.app.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravilio.app.R;
import com.dravilio.app.ui.CircleImageViewNetwork;

public class SingerViewHolder extends RecyclerView.ViewHolder {
    public TextView singerNameTextView;
    public CircleImageViewNetwork singerImageView;

    public SingerViewHolder(View v) {
        super(v);
        singerNameTextView = (TextView) v.findViewById(R.id.singerNameTextView);
        singerImageView = (CircleImageViewNetwork) v.findViewById(R.id.singerImageView);
    }
}
