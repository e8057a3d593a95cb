/*
 * Composer collects radius and sampling into one BlurOptions; from pairs it with a bitmap, and
 * into blurs synchronously on the calling thread and sets the result on the view.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Blurs a bitmap into an ImageView: Blurry.with(context).radius(5).from(bitmap).into(imageView).
 */
public final class Blurry {

    private Blurry() {
    }

    public static Composer with(Context context) {
        return new Composer(context);
    }

    public static final class Composer {
        final Context context;
        /**
         * Shared by every BitmapComposer made from this Composer, so settings changed later apply
         * to all of them.
         */
        final BlurOptions options = new BlurOptions();

        Composer(Context context) {
            this.context = context;
        }

        public Composer radius(int radius) {
            options.radius = radius;
            return this;
        }

        public Composer sampling(int sampling) {
            options.downsampleFactor = sampling;
            return this;
        }

        public BitmapComposer from(Bitmap bitmap) {
            return new BitmapComposer(this, bitmap);
        }
    }

    public static final class BitmapComposer {
        final Composer composer;
        final Bitmap bitmap;

        BitmapComposer(Composer composer, Bitmap bitmap) {
            this.composer = composer;
            this.bitmap = bitmap;
        }

        public void into(ImageView target) {
            if (bitmap == null) {
                // With no bitmap the ImageView is left unchanged.
                return;
            }
            // Sizing to the bitmap makes BlurProcessor blur the whole bitmap; the view receives
            // the downsampled result.
            composer.options.width = bitmap.getWidth();
            composer.options.height = bitmap.getHeight();
            target.setImageBitmap(BlurProcessor.blur(composer.context, bitmap, composer.options));
        }
    }
}
