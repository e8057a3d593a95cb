/*
 * Shows stickers as image cells, each loaded with Glide from the sticker's uri, and passes taps on
 * a cell's remove view to the RemoveListener. The adapter only reads the caller's list and never
 * changes it. After a removal the caller must update the list and notify the adapter.
 */
package com.fenroza.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenroza.app.features.sticker.models.Sticker;
import com.makefriends.status.video.R;

import java.util.List;

/**
 * The stickers of a pack in a grid; each has a remove button that reports its position.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {

    public interface RemoveListener {
        void onRemove(int position, Sticker sticker);
    }

    private final Context context;
    private final List<Sticker> stickers;
    /**
     * Called with the tapped cell's position and its sticker; deciding what to remove is left to
     * the listener.
     */
    private final RemoveListener removeListener;

    public StickerAdapter(Context context, List<Sticker> stickers, RemoveListener removeListener) {
        this.context = context;
        this.stickers = stickers;
        this.removeListener = removeListener;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(final StickerHolder holder, int position) {
        final Sticker sticker = stickers.get(position);
        Glide.with(context).load(sticker.imageUri).into(holder.image);
        // The position is read when the view is tapped, not taken from the bind, so it stays right
        // after earlier items have moved. It can be NO_POSITION (-1) while the holder is being
        // removed.
        holder.remove.setOnClickListener(view -> removeListener.onRemove(holder.getAdapterPosition(), sticker));
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    static class StickerHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View remove;

        StickerHolder(View view) {
            super(view);
            image = view.findViewById(R.id.imageview_sticker);
            remove = view.findViewById(R.id.textview_remove_sticker);
        }
    }
}
