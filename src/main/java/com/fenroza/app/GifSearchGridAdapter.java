/*
 * Shows GIF search results as a grid of small animated previews. Each view holder keeps the item
 * it was last bound to and passes it to the listener when tapped. setGifs swaps the list and
 * redraws the whole grid.
 */
package com.fenroza.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenroza.app.datamodel.TenorGifData;
import com.makefriends.status.video.R;

import java.util.List;

public final class GifSearchGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public GifListener listener;
    private Context context;
    private List<TenorGifData> gifs;

    public GifSearchGridAdapter(Context context, List<TenorGifData> gifs) {
        this.context = context;
        this.gifs = gifs;
    }

    @Override
    public final int getItemCount() {
        return gifs.size();
    }

    /**
     * The list is replaced by reference and every row is rebound. There is no per-item change
     * tracking.
     */
    public final void setGifs(List<TenorGifData> gifs) {
        this.gifs = gifs;
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GifViewHolder viewHolder;
        View view;

        // Reuses the same grid cell layout as the photo grids. It is inflated without a parent.
        view = LayoutInflater.from(context).inflate(R.layout.grid_item_photo_view, null);
        viewHolder = new GifViewHolder(view);

        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GifViewHolder photoHolder = (GifViewHolder) holder;

        // The holder remembers its item, so a click reports the GIF that is currently shown.
        photoHolder.gif = gifs.get(position);

        // Loads the smallest GIF rendition into the cell.
        ImageUtils.loadUrlSimple(photoHolder.imageView.getContext(),
                photoHolder.gif.nanogiflUrl, photoHolder.imageView);

    }

    public interface GifListener {
        void onGifClicked(TenorGifData photo);
    }

    final class GifViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TenorGifData gif;

        ImageView imageView;

        public GifViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.photo_view);
            imageView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // A null listener makes taps do nothing.
            if (listener != null) {
                listener.onGifClicked(gif);
            }
        }
    }
}
