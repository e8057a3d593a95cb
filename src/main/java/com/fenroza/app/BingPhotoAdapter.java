/*
 * Shows image search results as a grid of thumbnails that works in one of two modes. With
 * selectionMode off, a tap reports the photo as clicked. With it on, a tap toggles the photo's
 * selection flag, updates a running count capped at maxSelection, redraws the check mark and
 * reports the change. Both the selection count and the toast are adapter state shared by every
 * view holder.
 */
package com.fenroza.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenroza.app.datamodel.BingImageData;
import com.makefriends.status.video.R;

import java.util.List;

public final class BingPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public boolean selectionMode = false;
    public BingPhotoListener listener;
    Context context;
    /**
     * Running number of photos selected in the current list. It is raised and lowered only in the
     * holder's click handler and set back to zero by setPhotos.
     */
    int selectedCount = 0;
    int maxSelection = 10;
    Toast toast;
    private String logTag = "BgImageAdapter";
    private List<BingImageData> photos;

    public BingPhotoAdapter(Context context, List<BingImageData> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public final int getItemCount() {
        return photos.size();
    }

    public final void setPhotos(List<BingImageData> photos) {
        // The counter starts again from zero for the new list before the grid is redrawn.
        selectedCount = 0;
        this.photos = photos;
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BingPhotoViewHolder viewHolder;
        View view;

        view = LayoutInflater.from(context).inflate(R.layout.grid_item_photo_view, null);
        viewHolder = new BingPhotoViewHolder(view);

        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BingPhotoViewHolder photoHolder = (BingPhotoViewHolder) holder;

        photoHolder.photo = photos.get(position);

        ImageUtils.loadUrlSimple(photoHolder.photoView.getContext(),
                photoHolder.photo.thumbnailUrl, photoHolder.photoView);
        // The check mark comes from the model's flag, so a recycled holder always reflects the
        // photo it is now bound to.
        photoHolder.checkMark.setVisibility(photoHolder.photo.isSelected ? View.VISIBLE : View.GONE);

    }

    public interface BingPhotoListener {
        void onPhotoClicked(BingImageData photo);

        void onPhotoSelected(BingImageData photo);

        void onPhotoDeselected(BingImageData photo);

        void onSelectionUpdated();
    }

    final class BingPhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        BingImageData photo;

        ImageView photoView;
        ImageView checkMark;

        public BingPhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.photo_view);
            photoView.setOnClickListener(this);
            checkMark = (ImageView) itemView.findViewById(R.id.imageview_check_mark);
        }

        @Override
        public final void onClick(View view) {
            // With no listener set, taps do nothing in either mode, including toggling selection.
            if (listener != null) {
                if (selectionMode) {

                    // The cap applies only to adding a selection. An already selected photo can
                    // always be deselected, even at 10 of 10.
                    if (!photo.isSelected && selectedCount >= maxSelection) {
                        if (toast != null) {
                            // The previous toast is cancelled first, so repeated taps at the cap
                            // don't queue up several messages.
                            toast.cancel();
                        }
                        toast = Toast.makeText(context, "Maximum 10 photos allowed", Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }

                    // The photo is toggled before the count is adjusted, so the branch below reads
                    // the new state.
                    photo.toggleSelection();

                    if (!photo.isSelected()) {
                        selectedCount--;
                        listener.onPhotoDeselected(photo);
                    } else {
                        selectedCount++;
                        listener.onPhotoSelected(photo);
                    }

                    new StringBuilder().append("onClick: ").append(selectedCount);

                    // The check mark is updated at once rather than through a rebind.
                    checkMark.setVisibility(photo.isSelected ? View.VISIBLE : View.GONE);

                    listener.onSelectionUpdated();

                } else {
                    listener.onPhotoClicked(photo);
                }
            }
        }
    }
}
