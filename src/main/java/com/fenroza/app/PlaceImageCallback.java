package com.fenroza.app;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class PlaceImageCallback extends ImageLoadCallback
{
    final PlaceDetailsView view;

    public PlaceImageCallback(PlaceDetailsView view)
    {
        this.view = view;
    }

    /**
     * Expects a BitmapDrawable; any other drawable type throws ClassCastException. The error
     * argument is not read.
     */
    @Override
    public final void onImageLoaded(Object loadedDrawable, ImageLoadError error)
    {
        Bitmap bmp = ((BitmapDrawable) loadedDrawable).getBitmap();
        this.view.placeImage.setImageBitmap(bmp);
    }
}
