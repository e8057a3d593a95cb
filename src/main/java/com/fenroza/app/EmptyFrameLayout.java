/*
 * FrameLayout whose only constructor is protected and passes a null Context.
 */
package com.fenroza.app;

import android.widget.FrameLayout;

public final class EmptyFrameLayout extends FrameLayout {

    protected EmptyFrameLayout() {
        super(null);
    }
}
