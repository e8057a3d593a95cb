package com.fenroza.app;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns story pages like the faces of a cube while the user swipes between people's stories.
 */
public final class StoryPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Pages further than one step away are off screen and left as they are.
        if (position < -1 || position > 1) {
            return;
        }
        page.setPivotX(position < 0 ? page.getWidth() : 0);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90f * position);
    }
}
