package com.fenroza.app;

import android.content.Context;

import com.zenrizo.sdk.core.models.Images;
import com.zenrizo.sdk.core.models.Media;
import com.zenrizo.sdk.network.models.Image;

/**
 * Picks the rendition of a GIF or sticker that the keyboard row shows: the fixed-height one for
 * GIFs and the fixed-width one for stickers, on a mobile network the downsized one, and the
 * original when the wanted one is missing.
 */
public final class MediaImageSelector {

    public static Image getGIF(Context context, Media media) {
        Images images = media.getImages();
        return pick(context, images.getFixedHeight(), images);
    }

    public static Image getSticker(Context context, Media media) {
        Images images = media.getImages();
        return pick(context, images.getFixedWidth(), images);
    }

    private static Image pick(Context context, Image wanted, Images images) {
        if ("mobile".equals(TextFormatter.getNetworkType(context)) && images.getDownsized() != null) {
            return images.getDownsized();
        }
        return wanted != null ? wanted : images.getOriginal();
    }
}
