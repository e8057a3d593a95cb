/*
 * Checks AttributeStrategy, which holds bitmaps grouped by width, height and config. get returns a
 * bitmap only for an exact match and takes it out of the pool, and removeLast empties groups
 * starting from the one used least recently.
 */
package com.fenroza.app;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bitmap pool's grouping: a bitmap is reused only for the same size and config, least recently used first out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapPoolTest {

    @Test
    public void bitmapIsReusedOnlyForSameSizeAndConfig() {
        AttributeStrategy strategy = new AttributeStrategy();
        Bitmap bitmap = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        strategy.put(bitmap);

        // Same size with another config misses, and so does width and height swapped; the exact
        // triple hits, and the repeat misses because that hit removed the only bitmap.
        assertNull(strategy.get(10, 20, Bitmap.Config.RGB_565));
        assertNull(strategy.get(20, 10, Bitmap.Config.ARGB_8888));
        assertSame(bitmap, strategy.get(10, 20, Bitmap.Config.ARGB_8888));
        assertNull(strategy.get(10, 20, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void removeLastTakesTheLeastRecentlyUsedGroup() {
        AttributeStrategy strategy = new AttributeStrategy();
        Bitmap small = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        Bitmap large = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        Bitmap otherSmall = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        strategy.put(small);
        strategy.put(large);
        strategy.put(otherSmall);
        // Asking for a size makes its group the most recently used.
        assertSame(otherSmall, strategy.get(5, 5, Bitmap.Config.ARGB_8888));

        // After the get, the 5x5 group is the most recent, so the 50x50 group goes first; the get
        // took otherSmall, the later 5x5 put, which leaves small, and after it the pool is empty.
        assertSame(large, strategy.removeLast());
        assertSame(small, strategy.removeLast());
        assertNull(strategy.removeLast());
    }
}
