package com.fenroza.app.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An {@link AppCompatImageView} that adjusts its height to maintain the aspect ratio.
 */
public class DynamicHeightNetworkImageView extends AppCompatImageView {
    /**
     * The aspect ratio to use. This is the ratio of width to height. For instance, a 16:9 view
     * would have an aspect ratio of 16/9.
     */
    private float aspectRatio = 1.5f;

    public DynamicHeightNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the aspect ratio for this view. The aspect ratio is defined as
     * the ratio of width to height.
     * <p/>
     * <p>
     * As an example: a 16:9 aspect ratio is the same as 16/9.
     * </p>
     *
     * @param ratio the ratio to set
     */
    public void setAspectRatio(float ratio) {
        // Height comes from the current width divided by this ratio, so a new value only shows
        // after the next layout pass.
        aspectRatio = ratio;
        requestLayout();
    }

    /**
     * Keeps the width super measured and overrides its height. The height is truncated: width 301
     * at the default 1.5 gives 200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        final int width = getMeasuredWidth();
        final int height = (int) (width / aspectRatio);
        setMeasuredDimension(width, height);
    }


}
