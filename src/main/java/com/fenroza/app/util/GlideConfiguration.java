/*
 * Sets Glide's app-wide default request options: bitmaps and GIF frames decode as ARGB_8888, and
 * disk caching uses DiskCacheStrategy.ALL.
 */
package com.fenroza.app.util;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Preconditions;

@GlideModule
public class GlideConfiguration extends AppGlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        RequestOptions requestOptions = new RequestOptions();
        // Uses four bytes per pixel, so a 1080x1920 image takes 1080*1920*4 = 8,294,400 bytes in
        // memory.
        DecodeFormat decodeFormat = DecodeFormat.PREFER_ARGB_8888;
        Preconditions.checkNotNull(decodeFormat, "Argument must not be null");
        // The same format is set for both the bitmap downsampler and GIF decoding, so both kinds
        // of image decode with it.
        builder.setDefaultRequestOptions(requestOptions
                .set(Downsampler.DECODE_FORMAT, decodeFormat)
                .set(GifOptions.DECODE_FORMAT, decodeFormat)
                .diskCacheStrategy(DiskCacheStrategy.ALL));
    }
}
