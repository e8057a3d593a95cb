package com.fenroza.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.makefriends.status.video.R;

/**
 * Bitmaps for sharing and saving: a view drawn into a bitmap, a scaled copy, and a copy that
 * carries the app's logo in its lower right corner.
 */
public class BitmapHelper {
    private final Context context;

    public BitmapHelper(Context context) {
        this.context = context;
    }

    /** Draws the view at its measured size; null when it cannot be drawn. */
    public static Bitmap fromView(View view) {
        try {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** A copy of the bitmap with the logo drawn over its lower right corner at a fifth of its width. */
    public Bitmap applyWatermark(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.fenroza_logo);
        if (logo != null) {
            int logoWidth = result.getWidth() / 5;
            int logoHeight = logo.getHeight() * logoWidth / Math.max(1, logo.getWidth());
            int margin = result.getWidth() / 40;
            Rect target = new Rect(result.getWidth() - logoWidth - margin, result.getHeight() - logoHeight - margin,
                    result.getWidth() - margin, result.getHeight() - margin);
            new Canvas(result).drawBitmap(logo, null, target, null);
        }
        return result;
    }
}
