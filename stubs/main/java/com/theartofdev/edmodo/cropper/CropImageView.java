/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android Image Cropper, served by no
 * registry): shows a bitmap with a crop window over it, at first the middle 80% of each side,
 * narrowed to the aspect ratio where one is fixed. Dragging moves the window inside the bitmap and tells the listener when the drag ends;
 * getCroppedImage cuts the bitmap to the window.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private final RectF window = new RectF();
    private final Paint windowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private OnSetCropWindowChangeListener cropWindowChangeListener;
    private float lastX;
    private float lastY;

    public interface OnSetCropWindowChangeListener {
        void onCropWindowChanged();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        windowPaint.setStyle(Paint.Style.STROKE);
        windowPaint.setColor(Color.WHITE);
        windowPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnCropWindowChangedListener(OnSetCropWindowChangeListener listener) {
        cropWindowChangeListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        resetWindow();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        resetWindow();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        fixedAspectRatio = true;
        resetWindow();
    }

    private void resetWindow() {
        if (bitmap == null) {
            return;
        }
        float width = bitmap.getWidth() * 0.8f;
        float height = bitmap.getHeight() * 0.8f;
        if (fixedAspectRatio && width * aspectRatioY > height * aspectRatioX) {
            width = height * aspectRatioX / aspectRatioY;
        } else if (fixedAspectRatio) {
            height = width * aspectRatioY / aspectRatioX;
        }
        window.set((bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                (bitmap.getWidth() + width) / 2, (bitmap.getHeight() + height) / 2);
        invalidate();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.round(window.left);
        int top = Math.round(window.top);
        return Bitmap.createBitmap(bitmap, left, top,
                Math.max(1, Math.min(Math.round(window.width()), bitmap.getWidth() - left)),
                Math.max(1, Math.min(Math.round(window.height()), bitmap.getHeight() - top)));
    }

    /** The touch point in the bitmap's pixels. */
    private float[] toBitmap(MotionEvent event) {
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        return point;
    }

    /**
     * Dragging only moves the window, whose size stays as resetWindow set it, unlike the library's
     * view, which also lets its crop window be resized by dragging its edges and corners.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        float[] point = toBitmap(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = Math.max(-window.left, Math.min(point[0] - lastX, bitmap.getWidth() - window.right));
                float dy = Math.max(-window.top, Math.min(point[1] - lastY, bitmap.getHeight() - window.bottom));
                window.offset(dx, dy);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (cropWindowChangeListener != null) {
                    cropWindowChangeListener.onCropWindowChanged();
                }
                break;
            default:
                break;
        }
        lastX = point[0];
        lastY = point[1];
        return true;
    }

    /**
     * Only a white outline of the window is drawn, unlike the library's view, which also shades
     * the part of the image outside the crop window.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            RectF shown = new RectF();
            getImageMatrix().mapRect(shown, window);
            shown.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(shown, windowPaint);
        }
    }
}
