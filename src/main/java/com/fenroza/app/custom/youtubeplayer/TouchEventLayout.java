package com.fenroza.app.custom.youtubeplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame over a player that keeps touches from the player until touch action is enabled; until
 * then they go on to the views around it.
 */
public class TouchEventLayout extends FrameLayout {

    private boolean touchActionEnabled;

    public TouchEventLayout(Context context) {
        super(context);
    }

    public TouchEventLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableTouchAction(boolean enabled) {
        touchActionEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !touchActionEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
