package com.fenroza.app.util;

import com.fenroza.app.AppGlideModule;
import com.fenroza.app.DecodeFormat;
import com.fenroza.app.DecodeOption;
import com.fenroza.app.DownsampleStrategy2;
import com.fenroza.app.GlideBuilder;
import com.fenroza.app.ImageOptions;
import com.fenroza.app.Preconditions;
import com.fenroza.app.CacheStrategy;

/**
 * Sets app-wide default image requests: ARGB_8888 decoding and the ALL disk cache strategy.
 */
public class GlideConfiguration extends AppGlideModule {
    @Override
    public final void a(GlideBuilder builder) {
        ImageOptions requestOptions = new ImageOptions();
        DecodeFormat decodeFormat = DecodeFormat.PREFER_ARGB_8888;
        Preconditions.checkNotNull(decodeFormat, "Argument must not be null");
        builder.l = requestOptions
                .set(DownsampleStrategy2.DOWNSAMPLE_STRATEGY, decodeFormat)
                .set(DecodeOption.DECODE_FORMAT, decodeFormat)
                .diskCacheStrategy(CacheStrategy.ALL);
    }
}
