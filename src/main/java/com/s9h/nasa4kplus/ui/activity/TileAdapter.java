/*
 * Backs a three-column grid of name and image tiles and reports clicks by position. showGrid sets
 * the activity's content view to the channel grid layout and attaches a new adapter, so a caller
 * uses it in place of its own setContentView. Callers fill the tiles with clear and add in the
 * same order as their own data list and then call notifyDataSetChanged themselves, because clear
 * and add don't notify. Each holder remembers the position it was last bound to and passes it to
 * the listener on a click.
 */
package com.s9h.nasa4kplus.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nasa4kplus.iptv.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/** A grid of tiles, each a name and an image, for the screens that list playlist channels, packages or titles. */
class TileAdapter extends RecyclerView.Adapter<TileAdapter.TileHolder> {

    interface OnTileClickListener {
        void onTileClick(int position);
    }

    /**
     * Each entry is {name, imageUrl}; the URL may be null or empty.
     */
    private final List<String[]> tiles = new ArrayList<>();
    private final OnTileClickListener listener;

    TileAdapter(OnTileClickListener listener) {
        this.listener = listener;
    }

    /** Shows the channel grid layout in the activity, with a new adapter whose tiles call the listener. */
    static TileAdapter showGrid(AppCompatActivity activity, OnTileClickListener listener) {
        activity.setContentView(R.layout.activity_channels);
        RecyclerView recycler = activity.findViewById(R.id.rv_channels);
        recycler.setLayoutManager(new GridLayoutManager(activity, 3));
        TileAdapter adapter = new TileAdapter(listener);
        recycler.setAdapter(adapter);
        return adapter;
    }

    /**
     * Doesn't notify; the caller refreshes after adding the new tiles.
     */
    void clear() {
        tiles.clear();
    }

    void add(String name, String imageUrl) {
        tiles.add(new String[]{name, imageUrl});
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nchannels_activity_channels_list_item, parent, false);
        return new TileHolder(view);
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        // Stored for onClick, which passes it straight to the listener.
        holder.position = position;
        holder.nameView.setText(tiles.get(position)[0]);
        String imageUrl = tiles.get(position)[1];
        // Picasso loads only a non-empty URL.
        if (imageUrl != null && imageUrl.length() > 0) {
            Picasso.get().load(imageUrl).into(holder.image);
        } else {
            // Cancels a load still pending for this recycled view, so an earlier tile's image
            // can't arrive later, then clears the image.
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageResource(0);
        }
    }

    class TileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private final TextView nameView;
        private int position;

        TileHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_item);
            nameView = itemView.findViewById(R.id.txt_item_name);
            // Clicks are taken on the holder view inside the item, not on the item root.
            itemView.findViewById(R.id.holder).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the position of the tile as it was last bound.
            listener.onTileClick(position);
        }
    }
}
