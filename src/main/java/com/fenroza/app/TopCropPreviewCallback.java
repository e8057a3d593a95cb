package com.fenroza.app;

/**
 * Both callbacks return false and take no action on the load outcome.
 */
final class TopCropPreviewCallback implements ImageLoadListener {
    final PostDetailCardView cardView;

    TopCropPreviewCallback(PostDetailCardView cardView)
    {
        this.cardView = cardView;
    }

    @Override
    public final boolean onLoadFailed()
    {
        return false;
    }

    @Override
    public final boolean onResourceReady()
    {
        return false;
    }
}
