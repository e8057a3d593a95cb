/*
 * Turns the app bar's continuous scroll offset into three states and calls onStateChanged only
 * when the state differs from the last one seen. The state starts as IDLE, so a first partial
 * offset reports nothing, while a first offset of zero reports EXPANDED.
 */
package com.fenroza.app;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {


    private State currentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            if (currentState != State.EXPANDED) {
                onStateChanged(State.EXPANDED);
            }
            currentState = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != State.COLLAPSED) {
                onStateChanged(State.COLLAPSED);
            }
            currentState = State.COLLAPSED;
        } else {
            if (currentState != State.IDLE) {
                onStateChanged(State.IDLE);
            }
            currentState = State.IDLE;
        }
    }

    public abstract void onStateChanged(State state);

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }
}
