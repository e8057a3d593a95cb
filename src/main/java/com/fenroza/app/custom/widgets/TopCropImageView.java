/*
 * Scales its drawable by one factor so it covers the padded view area, then shifts the overflow
 * along the cropped axis by cropOffset: 0 keeps the top or left, 1 the bottom or right. The matrix
 * is recomputed when the frame is set, after layout, and when the offset changes.
 */
package com.fenroza.app.custom.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends ImageView {
    /**
     * Fraction of the overflow to shift by; the default 0 aligns the top or left.
     */
    private float cropOffset = 0;

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Runs before super stores the new bounds, so it uses the old size; onLayout recomputes
        // afterward.
        updateMatrix();
        return super.setFrame(l, t, r, b);
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;

        Matrix m = new Matrix(getImageMatrix());

        int pVWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int pVHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        int dIWidth = drawable.getIntrinsicWidth();
        int dIHeight = drawable.getIntrinsicHeight();

        float scale;
        float dx = 0, dy = 0;

        // Compares aspect ratios without dividing. A wider image fits the height and crops the
        // width. A 200x100 drawable in a 100x100 view gets scale 1 and dx = -100 * cropOffset, so
        // 0.5 centers it.
        if (dIWidth * pVHeight > pVWidth * dIHeight) {
            scale = (float) pVHeight / (float) dIHeight;
            dx = (pVWidth - dIWidth * scale) * cropOffset;
        } else {
            scale = (float) pVWidth / (float) dIWidth;
            dy = (pVHeight - dIHeight * scale) * cropOffset;
        }

        m.setScale(scale, scale);
        m.postTranslate(dx, dy);
        setImageMatrix(m);
    }

    public void setCropOffset(float cropOffset) {
        this.cropOffset = cropOffset;
        updateMatrix();
    }
}
