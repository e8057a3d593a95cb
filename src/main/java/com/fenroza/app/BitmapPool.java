/*
 * Contract for handing out bitmaps by width, height and Config, taking them back, and shedding
 * memory.
 */
package com.fenroza.app;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

public interface BitmapPool {
    void clearMemory();

    Bitmap get(int width, int height, Config config);

    Bitmap getDirty(int width, int height, Config config);

    void put(Bitmap bitmap);

    void trimMemory(int level);
}
