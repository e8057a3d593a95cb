/*
 * Blurs by drawing the source into a smaller bitmap, then running three rounds of a horizontal and
 * a vertical box blur over its pixels, which together approximate a gaussian. The returned bitmap
 * stays at the reduced size.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Blurs a bitmap: scales it down by the downsample factor, runs a box blur of the given radius
 * three times (close to a gaussian), and tints it with the options' colour.
 */
public final class BlurProcessor {

    private BlurProcessor() {
    }

    public static Bitmap blur(Context context, Bitmap source, BlurOptions options) {
        // A factor below 1 is treated as 1. Example: a 400 by 200 target with factor 4 gives a 100
        // by 50 bitmap, and the size is never smaller than 1 by 1.
        int factor = Math.max(1, options.downsampleFactor);
        int width = options.width > 0 ? options.width : source.getWidth();
        int height = options.height > 0 ? options.height : source.getHeight();
        int scaledWidth = Math.max(1, width / factor);
        int scaledHeight = Math.max(1, height / factor);

        Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scales by the source's size, not the target's, so the whole source fills the output even
        // when width and height were set differently.
        canvas.scale(scaledWidth / (float) source.getWidth(), scaledHeight / (float) source.getHeight());
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (options.color != 0) {
            // SRC_ATOP paints the colour only over the source's visible pixels; a transparent
            // colour (0) skips the filter.
            paint.setColorFilter(new PorterDuffColorFilter(options.color, PorterDuff.Mode.SRC_ATOP));
        }
        canvas.drawBitmap(source, 0, 0, paint);

        int[] pixels = new int[scaledWidth * scaledHeight];
        bitmap.getPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
        int radius = Math.max(1, options.radius);
        int[] buffer = new int[pixels.length];
        // Each round blurs rows from pixels into buffer, then columns from buffer back into
        // pixels, so the result ends in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, scaledWidth, scaledHeight, radius, true);
            boxBlur(buffer, pixels, scaledWidth, scaledHeight, radius, false);
        }
        bitmap.setPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
        return bitmap;
    }

    /** One pass of a running-sum box blur along rows (horizontal) or columns. */
    static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                // Seeds the window with the 2 * radius + 1 pixels around position 0; indices past
                // either end are clamped, so the edge pixel repeats.
                int p = in[index(line, clamp(i, length), width, horizontal)];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            int div = 2 * radius + 1;
            for (int i = 0; i < length; i++) {
                // Writes the window's average per channel, truncated by integer division, then
                // slides the window one step. Example with radius 1 over blue values 0, 30, 60:
                // the sums 30, 90, 150 give 10, 30, 50.
                out[index(line, i, width, horizontal)] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int pOut = in[index(line, clamp(i - radius, length), width, horizontal)];
                int pIn = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
