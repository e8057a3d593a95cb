/*
 * Binds GifItems into plain ImageViews as tall as the container's content area, keeping each
 * item's aspect ratio. Glide loads the item's url, and either outcome calls
 * container.contentLoaded. addGifs only appends to the list, so new rows appear once the adapter
 * is notified of the change.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenrizo.sdk.ui.Container;

import java.util.List;

/**
 * The GIF keyboard's row of GIFs or stickers. Each item is drawn on its placeholder colour and
 * reports to the container once it has loaded, or failed; a tap hands it to the container's
 * listener.
 */
public class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {
    /**
     * The caller's list is held as given, so later changes to it, and addGifs, both change what
     * the adapter shows.
     */
    private final List<GifItem> items;
    private final Context context;
    private final Container container;

    public GifAdapter(List<GifItem> items, Context context, Container container) {
        this.items = items;
        this.context = context;
        this.container = container;
    }

    public void addGifs(List<GifItem> gifs) {
        items.addAll(gifs);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        // FIT_CENTER scales the image to fit inside the view without cropping, keeping its
        // proportions.
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new GifViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GifViewHolder holder, int position) {
        final GifItem item = items.get(position);
        ImageView view = (ImageView) holder.itemView;
        // Clamped to at least 1 px, so a content height of 0, as before layout, still gives a
        // usable size.
        int height = Math.max(1, container.getContentLayoutHeight());
        // Width follows the item's aspect ratio with integer division: a 200x100 item in a 150 px
        // row is 200*150/100 = 300 px wide. An item with height 0 gets a square.
        int width = item.getHeight() > 0 ? item.getWidth() * height / item.getHeight() : height;
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        // A colour string that parseColor cannot read throws here and stops the bind.
        view.setBackgroundColor(Color.parseColor(item.getBackgroundColor()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item captured at bind time is reported, so a recycled view reports whatever
                // it was last bound to.
                container.clickedContentListener.getURL(item);
            }
        });
        Glide.with(context).load(item.getUrl()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // A failed load is reported exactly like a successful one, so contentLoaded
                // follows every finished request.
                container.contentLoaded(item);
                // Returning false lets Glide go on to show the error drawable as usual.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                container.contentLoaded(item);
                return false;
            }
        }).into(view);
    }

    static class GifViewHolder extends RecyclerView.ViewHolder {
        GifViewHolder(View itemView) {
            super(itemView);
        }
    }
}
