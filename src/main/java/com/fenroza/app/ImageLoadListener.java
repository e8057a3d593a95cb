package com.fenroza.app;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Glide request listener whose callbacks take no arguments. Returning false lets Glide set the
 * image (or the error drawable) as usual.
 */
public interface ImageLoadListener<R> extends RequestListener<R> {

    boolean onLoadFailed();

    boolean onResourceReady();

    @Override
    default boolean onLoadFailed(GlideException e, Object model, Target<R> target, boolean isFirstResource) {
        return onLoadFailed();
    }

    @Override
    default boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource,
            boolean isFirstResource) {
        return onResourceReady();
    }
}
