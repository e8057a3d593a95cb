/*
 * Reports changes to this layout's own visibility to a single VisibilityListener; setting a new
 * listener replaces the old one.
 */
package com.fenroza.app.custom.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout that tells a listener when its own visibility changes.
 */
public class ExtendedLinearLayout extends LinearLayout {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private VisibilityListener visibilityListener;

    public ExtendedLinearLayout(Context context) {
        super(context);
    }

    public ExtendedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnExtendedLinearLayoutListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // onVisibilityChanged also fires when an ancestor's visibility changes, with changedView
        // set to that ancestor. Comparing with this forwards only changes made to this layout.
        if (changedView == this && visibilityListener != null) {
            visibilityListener.onVisibilityChange(visibility);
        }
    }
}
