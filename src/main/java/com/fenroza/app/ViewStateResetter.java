package com.fenroza.app;

import android.view.View;
import android.view.animation.Interpolator;

public final class ViewStateResetter {

    /**
     * Returns a recycled row to alpha 1 with no offset, scale or rotation, so a later animation
     * starts from a neutral state.
     */
    public static void resetView( final View view) {
        ViewCompatHelper.setAlpha(view, 1.0F);
        ViewCompatHelper.resetLayerType(view);
        ViewCompatHelper.resetScale(view);
        ViewCompatHelper.setTranslationY(view, 0.0F);
        ViewCompatHelper.setTranslationX(view, 0.0F);
        ViewCompatHelper.resetTranslation(view);
        ViewCompatHelper.resetRotation(view);
        ViewCompatHelper.setRotationX(view, 0.0F);
        // Pivot goes back to the centre, e.g. a 301×120 view gets (150, 60). A view that has not
        // been measured gets (0, 0).
        ViewCompatHelper.setPivotY(view, view.getMeasuredHeight() / 2);
        ViewCompatHelper.setPivotX(view, view.getMeasuredWidth() / 2);
        ViewCompatHelper.animate(view).a((Interpolator) null).b(0L);
    }
}
