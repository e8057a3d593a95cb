package com.fenroza.app;

import android.graphics.Bitmap;

/**
 * How a bitmap pool groups its bitmaps for reuse.
 */
interface SizeStrategy {
    void put(Bitmap bitmap);

    Bitmap get(int width, int height, Bitmap.Config config);

    Bitmap removeLast();

    String getKey(Bitmap bitmap);

    String getKey(int width, int height, Bitmap.Config config);

    int getSize(Bitmap bitmap);
}
