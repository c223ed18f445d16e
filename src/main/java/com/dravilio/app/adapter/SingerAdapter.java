/*
 * Feeds a RecyclerView with singer rows built from singer_item. Each bound row gets the singer's
 * name and a round image loaded by URL through the app's shared Volley loader. Like the album
 * adapter, it works on the caller's list in place, and both clear and addAll end with a full
 * redraw.
 */
package com.dravilio.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.dravilio.app.R;
import com.dravilio.app.app.AppController;
import com.dravilio.app.domain.Singer;

import java.util.List;

public class SingerAdapter extends RecyclerView.Adapter<SingerViewHolder> {

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    private List<Singer> list;

    public SingerAdapter(List<Singer> list) {
        this.list = list;
    }

    @Override
    public SingerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.singer_item, parent, false);
        SingerViewHolder vh = new SingerViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(SingerViewHolder holder, int position) {
        // If the field holds no loader, it is fetched again from the application singleton before
        // binding.
        if (imageLoader == null) {
            imageLoader = AppController.getInstance().getImageLoader();
        }
        holder.singerNameTextView.setText(list.get(position).getSingerName());
        // If setting the image URL throws, the row shows the bundled white launcher drawable
        // instead, and the rest of the binding is unaffected.
        try {
            holder.singerImageView.setImageUrl(list.get(position).getImageURL(), imageLoader);
        } catch (Exception e) {
            holder.singerImageView.setImageDrawable(AppController.getInstance()
                    .getApplicationContext().getResources().getDrawable(R.drawable.ic_launcher_white));
        }
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing list rather than replacing it: 10 rows plus a page of 5 gives
     * getItemCount 15.
     */
    public void addAll(List<Singer> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
