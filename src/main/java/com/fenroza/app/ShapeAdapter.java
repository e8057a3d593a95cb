/*
 * Shows three previews of sourceBitmap, one for each shape constant, and records the chosen one in
 * selectedPosition. Each bind cuts the source to its shape with createShapeBitmap. A tap stores
 * the tapped position and rebinds every item, so only that item is drawn selected. The adapter
 * position also serves as the shape constant, so the item order must follow SQUARE, CIRCLE,
 * ROUNDED, and the count must stay 3.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.makefriends.status.video.R;

/**
 * The sticker shapes (square, circle, rounded square), each previewing the current crop; tapping
 * one selects it.
 */
public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeHolder> {
    /**
     * These values are also the adapter positions, so they must stay 0, 1 and 2.
     */
    public static final int SQUARE = 0;
    public static final int CIRCLE = 1;
    public static final int ROUNDED = 2;

    private final Context context;
    /**
     * While this is null, every preview is empty. After changing it, the owner must notify the
     * adapter so the previews redraw.
     */
    public Bitmap sourceBitmap;
    public int selectedPosition = SQUARE;

    public ShapeAdapter(Context context) {
        this.context = context;
    }

    /**
     * The bitmap cut to the shape at position: a square of its shorter side, transparent outside.
     */
    public Bitmap createShapeBitmap(Bitmap bitmap, int position) {
        // The output is a square with the shorter side. For example, a 300x200 source gives a
        // 200x200 output, and the source is drawn at x = (200 - 300) / 2 = -50, y = 0, so 50
        // pixels are cut from each side and the center stays.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap shaped = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shaped);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF bounds = new RectF(0, 0, size, size);
        Path path = new Path();
        if (position == CIRCLE) {
            path.addOval(bounds, Path.Direction.CW);
        } else if (position == ROUNDED) {
            // The corner radius is one sixth of the side, so a 200 px square gets corners of about
            // 33.3 px.
            path.addRoundRect(bounds, size / 6f, size / 6f, Path.Direction.CW);
        } else {
            // Any other position, including SQUARE, keeps the full square.
            path.addRect(bounds, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
        // The path is drawn first as a mask. SRC_IN then keeps source pixels only where the mask
        // is opaque and leaves everything else transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return shaped;
    }

    @Override
    public ShapeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShapeHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker_shape, parent, false));
    }

    @Override
    public void onBindViewHolder(final ShapeHolder holder, int position) {
        // A new shaped bitmap is created on every bind.
        holder.preview.setImageBitmap(sourceBitmap == null ? null : createShapeBitmap(sourceBitmap, position));
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(view -> {
            // The position is read when the tap happens, not captured at bind time, because the
            // bound position can be stale after a rebind.
            selectedPosition = holder.getAdapterPosition();
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        // Fixed at one item for each shape constant.
        return 3;
    }

    static class ShapeHolder extends RecyclerView.ViewHolder {
        final ImageView preview;

        ShapeHolder(View view) {
            super(view);
            preview = view.findViewById(R.id.imageview_shape_preview);
        }
    }
}
