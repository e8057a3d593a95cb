/*
 * Measures as a square: the width spec is passed as the height spec as well, so an exact 200px
 * width also gives a 200px height.
 */
package com.fenroza.app.custom.cardview;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class SquareCardView extends CardView {

    public SquareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec); // 1:1 aspect ratio
    }
}
