/*
 * Shows the device's image thumbnails in a grid, backed by a MediaStore cursor. The cursor is
 * opened in the constructor and closed when the adapter leaves its RecyclerView, then reopened if
 * it is attached again. Item count and binding both read that cursor. Each holder keeps the
 * content URI of the thumbnail it shows and hands it to the listener on tap.
 */
package com.fenroza.app;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.makefriends.status.video.R;

public final class LocalPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public LocalPhotoListener listener;
    Cursor cursor;
    public LocalPhotoAdapter(Context context) {

        // The query runs on construction and again on re-attachment. A null cursor makes the grid report zero items.
        cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                null, null, null, null);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Covers re-attachment after a detach, which closed and cleared the cursor.
        if (cursor == null) {
            cursor = recyclerView.getContext().getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The cursor is closed and cleared together, so later binds and counts fall back to the
        // null checks instead of touching a closed cursor.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public final int getItemCount() {
        if(cursor==null){
            return 0;
        }else {
            return cursor.getCount();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocalPhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_photo_view, null));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocalPhotoViewHolder localPhotoViewHolder = (LocalPhotoViewHolder) holder;

        Uri uri = null;

        // If the cursor is missing or cannot move to the row, no URI is built and the holder keeps
        // the URI and image from its earlier bind.
        if (cursor != null && cursor.moveToPosition(position)) {
            // The thumbnail content URI is the table URI plus "/" plus the row's _ID. For an ID of
            // 42, that is the thumbnails URI followed by "/42".
            uri = Uri.parse(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI + "/" + cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID)));
        }

        if (uri != null) {
            localPhotoViewHolder.uri = uri;

            ImageUtils.loadUriInto(localPhotoViewHolder.photoView.getContext(), localPhotoViewHolder.uri,
                    localPhotoViewHolder.photoView);
        }
    }

    public interface LocalPhotoListener {
        void onUriClicked(Uri uri);
    }


    final class LocalPhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Uri uri;

        ImageView photoView;

        public LocalPhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.photo_view);
            photoView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            if (listener != null) {
                // The URI is null for a holder that has never been bound successfully.
                listener.onUriClicked(this.uri);
            }
        }
    }
}
