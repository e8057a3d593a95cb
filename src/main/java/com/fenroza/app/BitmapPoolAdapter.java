/*
 * A pool that keeps nothing: put recycles the bitmap, get and getDirty each allocate a new bitmap,
 * and clearMemory and trimMemory do nothing.
 */
package com.fenroza.app;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

public class BitmapPoolAdapter implements BitmapPool {
    @Override
    public void put(Bitmap bitmap) {
        bitmap.recycle();
    }

    @Override
    public final Bitmap get(int width, int height, Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public final Bitmap getDirty(int width, int height, Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public final void clearMemory() {
    }

    @Override
    public final void trimMemory(int level) {
    }
}
