package com.fenroza.app;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public final class PlaceImageCallback extends SimpleTarget
{
    final PlaceDetailsView view;

    public PlaceImageCallback(PlaceDetailsView view)
    {
        this.view = view;
    }

    /**
     * ImageUtils.loadBitmapCallback loads a Bitmap; any other type throws ClassCastException. The
     * transition argument is not read.
     */
    @Override
    public final void onResourceReady(Object loadedDrawable, Transition error)
    {
        Bitmap bmp = (Bitmap) loadedDrawable;
        this.view.placeImage.setImageBitmap(bmp);
    }
}
