/*
 * Wraps Glide loads into ImageViews or targets, plus a few string and bitmap helpers for image
 * URLs and sharing. Each load method first asks isContextActive whether the context's activity is
 * still alive, and does nothing if it is not; otherwise it builds one Glide request and hands it
 * to into(). Many URL loaders branch on TextFormatter.getFileExtension: "gif" goes through a GIF
 * chain that skips the memory cache, and any other value takes a static-image chain, sometimes
 * rewritten by toOptimalUrl. Load exceptions are logged to Crashlytics instead of propagating,
 * though some methods catch only IllegalStateException and others catch any Exception.
 */
package com.fenroza.app;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.crashlytics.android.core.CrashlyticsCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for image operations and image loading.
 */
public final class ImageUtils {

    // Pattern to match size suffixes like _100x100 or _100_100
    protected static final Pattern sizeSuffixPattern = Pattern
            .compile("(_[0-9]+(_|x)[0-9]+)$", Pattern.CASE_INSENSITIVE);

    /**
     * Strips a trailing size suffix such as _100x100 or _100_100. Because the pattern is anchored
     * with $, only a suffix at the very end matches. Example: "photo_200x300" gives the suffix
     * "_200x300" at index 5 and returns "photo", while "photo_200x300.jpg" has no match and comes
     * back unchanged.
     */
    public static String removeSizeSuffix(String imageURL) {
        if (TextUtils.isEmpty(imageURL)) {
            return imageURL;
        }
        // With no match the suffix stays empty, lastIndexOf("") returns the string's length, the
        // tail is empty, and the URL is returned as it was.
        String size_suffix = "";
        Matcher matcher = sizeSuffixPattern.matcher(imageURL);
        // The loop keeps the last match; with the end anchor, at most one match can occur.
        while (matcher.find()) {
            size_suffix = matcher.group(1);
        }
        int suffixIndex = imageURL.lastIndexOf(size_suffix);
        if (suffixIndex < 0) {
            return imageURL;
        }
        String extension = imageURL.substring(suffixIndex);
        // replaceFirst treats the suffix as a regex, which is harmless here because it holds only
        // digits, underscores and x.
        extension = extension.replaceFirst(size_suffix, "");
        return imageURL.substring(0, suffixIndex) + extension;
    }

    /**
     * Returns a new ARGB_8888 copy whose corners are cut to transparent with the radius pixels in
     * both directions; the input bitmap is only read. A rounded rectangle is painted first as a
     * mask, and the source is then drawn with SRC_IN so that only pixels inside the mask survive.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        // Clearing to fully transparent keeps everything outside the rounded rectangle at alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        // For SRC_IN only the mask's alpha matters; this opaque colour is fully covered by the
        // bitmap afterwards.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // Without SRC_IN the bitmap would simply be drawn over the mask, and the corners would
        // stay square.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Inserts "_optimal" before the last dot, so "img/cat.jpg" becomes "img/cat_optimal.jpg"; a
     * string with no dot is returned as it is. A null url throws NullPointerException.
     */
    public static String toOptimalUrl(String url) {
        int x = url.lastIndexOf('.');
        return x >= 0 ? url.substring(0, x) + "_optimal" + url.substring(x) : url;
    }

    /**
     * Local path of a picked photo: the file path of a file uri, any other uri as it is.
     */
    public static String toPhotoPath(String uri) {
        return uri != null && uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri;
    }

    // ========================================================================
    // Image Loading Methods
    // ========================================================================

    public static void loadResourceInto(Context context, int resource, ImageView imageView) {
        try {
            if (isContextActive(context)) {
                // DiskCacheStrategy.RESOURCE stores only the decoded, transformed result on disk,
                // not the source data.
                Glide.with(context).load(Integer.valueOf(resource))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                        .into(imageView);
            }
        } catch (IllegalStateException e) {
            // Only IllegalStateException is caught here; any other exception reaches the caller.
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadBitmapInto(Context context, Bitmap b, ImageView imageView) {
        try {
            if (isContextActive(context)) {
                Glide.with(context).load(b)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                        .into(imageView);
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadResourceCircleInto(Context context, int resource, ImageView imageView) {
        try {
            if (isContextActive(context)) {
                // circleCropTransform scales the image to fill the view and crops it to a circle.
                Glide.with(context).load(Integer.valueOf(resource))
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageView);
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUrlCircleInto(Context context, String url, ImageView imageView) {
        try {
            if (isContextActive(context)) {
                Glide.with(context).load(url)
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageView);
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadResourceNoAnimation(Context context, int resource, ImageView imageView) {
        try {
            // In Glide 4, dontAnimate disables animated decoders, so an animated source such as a
            // GIF is shown as a static image.
            RequestOptions options = new RequestOptions().dontAnimate();
            if (isContextActive(context)) {
                Glide.with(context).load(Integer.valueOf(resource))
                        .apply(options)
                        .into(imageView);
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUrlWithListener(Context context, String url, ImageView imageView,
            RequestListener listener) {
        try {
            RequestOptions options = new RequestOptions().dontAnimate();
            if (isContextActive(context)) {
                RequestBuilder request = Glide.with(context).load(url)
                        .apply(options);
                // The listener is set on the builder before into(), the call that starts the
                // request, so it receives this load's success or failure.
                request.listener(listener);
                request.into(imageView);
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadBitmapNoAnimation(Context context, Bitmap bitmap, ImageView imageView) {
        try {
            RequestOptions options = new RequestOptions().dontAnimate();
            if (isContextActive(context)) {
                Glide.with(context).load(bitmap)
                        .apply(options)
                        .into(imageView);
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUriInto(Context context, Uri uri, ImageView imageView) {
        try {
            RequestOptions options = new RequestOptions().dontAnimate();
            if (isContextActive(context)) {
                Glide.with(context).load(uri)
                        .apply(options)
                        .into(imageView);
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUrlWithFallback(Context context, String url, int fallbackResource,
            ImageView imageView) {
        try {
            if (isContextActive(context)) {
                // The fallback resource is a thumbnail request: it loads alongside the URL and is
                // displayed until the URL image arrives.
                RequestBuilder request = Glide.with(context).load(url)
                        .apply(RequestOptions.circleCropTransform());
                // The fallback resource request gets the same circle-crop options as the URL request, so
                // both look alike.
                request.thumbnail(Glide.with(context).load(Integer.valueOf(fallbackResource))
                        .apply(RequestOptions.circleCropTransform()));
                request.into(imageView);
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUrlSimple(Context context, String imageURL, ImageView imageView) {
        try {
            if (isContextActive(context)) {
                // No options are applied, so Glide's default caching and transitions are used.
                Glide.with(context).load(imageURL).into(imageView);
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUrlWithThumbnail(Context context, String imageURL, ImageView imageView,
            boolean useThumbnail) {
        try {
            if (isContextActive(context)) {
                // The exact comparison with "gif" picks the asGif() chain. Any other value returned by
                // getFileExtension takes the static-image path.
                if (TextFormatter.getFileExtension(imageURL).equals("gif")) {
                    // skipMemoryCache keeps the GIF out of the in-memory cache while RESOURCE
                    // still stores it on disk; the two apply calls combine their options.
                    Glide.with(context).asGif().load(imageURL)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions().skipMemoryCache(true))
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                            .into(imageView);
                } else {
                    // Example: for "pic.jpg" with useThumbnail set, "pic_optimal.jpg" can appear
                    // first and "pic.jpg" replaces it; without the flag, only "pic_optimal.jpg" is
                    // ever requested.
                    if (useThumbnail) {
                        // The optimal-size image is loaded as a thumbnail of the full one
                        RequestBuilder request = Glide.with(context).load(imageURL)
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE).dontAnimate());
                        request.thumbnail(Glide.with(context).load(toOptimalUrl(imageURL))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE).dontAnimate()));
                        request.into(imageView);
                    } else {
                        Glide.with(context).load(toOptimalUrl(imageURL))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE).dontAnimate())
                                .into(imageView);
                    }
                }
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUrlSafe(Context context, String imageURL, ImageView imageView) {
        try {
            if (isContextActive(context)) {
                // A null or empty URL starts no load and leaves the view's current image in place.
                if (!TextUtils.isEmpty(imageURL)) {
                    if (TextFormatter.getFileExtension(imageURL).equals("gif")) {
                        Glide.with(context).asGif().load(imageURL)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .apply(new RequestOptions().skipMemoryCache(true))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                                .into(imageView);
                    } else {
                        Glide.with(context).load(imageURL)
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                                .into(imageView);
                    }
                }
            }
        } catch (Exception e) {
            // Any Exception is caught here, so a throwing getFileExtension call also ends with a
            // log entry and no load.
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUrlWithPlaceholder(Context context, String url, ImageView iv) {
        try {
            if (isContextActive(context)) {
                if (!TextUtils.isEmpty(url)) {
                    if (TextFormatter.getFileExtension(url).equals("gif")) {
                        Glide.with(context).asGif().load(url)
                                .apply(new RequestOptions().skipMemoryCache(true))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                                .into(iv);
                    } else {
                        // Non-GIF images are center-cropped and use Glide's default disk caching;
                        // the GIF branch has no crop and no cross-fade.
                        Glide.with(context).load(url)
                                .apply(new RequestOptions().centerCrop())
                                .into(iv);
                    }
                }
            }
        } catch (Exception e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadOptimalUrl(Context context, String url, ImageView iv) {
        try {
            if (isContextActive(context)) {
                // GIFs are loaded from the given URL itself; only static images are redirected to
                // the _optimal variant.
                if (TextFormatter.getFileExtension(url).equals("gif")) {
                    Glide.with(context).asGif().load(url)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions().skipMemoryCache(true))
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                            .into(iv);
                } else {
                    Glide.with(context).load(toOptimalUrl(url))
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE).dontAnimate())
                            .into(iv);
                }
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUrlWithThumbnailUrl(Context context, String url, String thumbnailUrl,
            ImageView iv) {
        try {
            if (isContextActive(context)) {
                if (!TextUtils.isEmpty(url)) {
                    // thumbnailUrl is used only for URLs whose extension is gif; every other image
                    // ignores it.
                    if (TextFormatter.getFileExtension(url).equals("gif")) {
                        // Unlike the other GIF branches, this one has no asGif(), so Glide chooses
                        // the decoder from the downloaded data.
                        RequestBuilder request = Glide.with(context).load(url)
                                .transition(DrawableTransitionOptions.withCrossFade());
                        request.thumbnail(Glide.with(context).load(thumbnailUrl));
                        request.apply(new RequestOptions().skipMemoryCache(true))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                                .into(iv);
                    } else {
                        Glide.with(context).load(url)
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                                .into(iv);
                    }
                }
            }
        } catch (Exception e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUrlNoCache(Context context, String url, ImageView iv) {
        try {
            if (isContextActive(context)) {
                if (!TextUtils.isEmpty(url)) {
                    if (TextFormatter.getFileExtension(url).equals("gif")) {
                        Glide.with(context).asGif().load(url)
                                .apply(new RequestOptions().skipMemoryCache(true))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                                .into(iv);
                    } else {
                        // asBitmap decodes a single static frame. Both branches skip the memory
                        // cache, but neither skips the disk cache.
                        Glide.with(context).asBitmap().load(url)
                                .apply(new RequestOptions().skipMemoryCache(true))
                                .into(iv);
                    }
                }
            }
        } catch (Exception e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadWithOptions(Context context, String url, RequestOptions options,
            ImageView iv, RequestListener listener) {
        try {
            if (isContextActive(context)) {
                // The caller's options apply only to non-GIF URLs; GIFs always get the fixed GIF
                // options, and the listener is attached in both branches.
                if (TextFormatter.getFileExtension(url).equals("gif")) {
                    RequestBuilder request = Glide.with(context).asGif().load(url)
                            .apply(new RequestOptions().skipMemoryCache(true))
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE));
                    request.listener(listener);
                    request.into(iv);
                } else {
                    RequestBuilder request = Glide.with(context).load(url)
                            .apply(options);
                    request.listener(listener);
                    request.into(iv);
                }
            }
        } catch (Exception e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUriPlaceholder(Context context, Uri imageUri, ImageView iv) {
        try {
            if (isContextActive(context)) {
                // new RequestOptions().diskCacheStrategy(RESOURCE) is the same setting that
                // diskCacheStrategyOf builds elsewhere.
                Glide.with(context).load(imageUri)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                        .into(iv);
            }
        } catch (Exception e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUrlWithListenerSafe(Context context, String url, ImageView iv,
            RequestListener listener) {
        try {
            if (isContextActive(context)) {
                if (!TextUtils.isEmpty(url)) {
                    if (TextFormatter.getFileExtension(url).equals("gif")) {
                        RequestBuilder request = Glide.with(context).asGif().load(url)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .apply(new RequestOptions().skipMemoryCache(true))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE));
                        request.listener(listener);
                        request.into(iv);
                    } else {
                        // Non-GIF images get no extra options here, so default caching applies.
                        RequestBuilder request = Glide.with(context).load(url);
                        request.listener(listener);
                        request.into(iv);
                    }
                }
            }
        } catch (Exception e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUrlWithListenerNoGif(Context context, String url, ImageView iv,
            RequestListener listener) {
        try {
            if (isContextActive(context)) {
                if (!TextUtils.isEmpty(url)) {
                    // There is no extension check: GIFs go through the same drawable chain, with
                    // the memory cache skipped.
                    RequestBuilder request = Glide.with(context).load(url)
                            .apply(new RequestOptions().skipMemoryCache(true));
                    request.listener(listener);
                    request.into(iv);
                }
            }
        } catch (Exception e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadBitmapCallback(Context context, String url,
            SimpleTarget callback) {
        try {
            if (isContextActive(context)) {
                if (!TextUtils.isEmpty(url)) {
                    // The decoded Bitmap is delivered to the callback target instead of a view, so
                    // the caller decides where it goes.
                    Glide.with(context)
                            .asBitmap()
                            .load(url)
                            .into(callback);
                }
            }
        } catch (Exception e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    /**
     * Decides whether a Glide load may start by unwrapping ContextWrapper layers until it reaches
     * an Activity or a non-wrapper. An activity counts as active unless it is destroyed or
     * finishing; null, or a wrapper whose base is null, yields false. Example: an Application is a
     * ContextWrapper, so it unwraps to its base context, which wraps nothing, and the method
     * returns true.
     */
    public static boolean isContextActive(Context context) {
        while (context != null) {
            // BaseActivity2 is tested before the general Activity case and applies the same
            // destroyed-or-finishing check.
            if (context instanceof BaseActivity2) {
                BaseActivity2 baseActivity = (BaseActivity2) context;
                return (baseActivity.isDestroyed() || baseActivity.isFinishing()) ? false : true;
            } else if (context instanceof Activity) {
                Activity activity = (Activity) context;
                return (activity.isDestroyed() || activity.isFinishing()) ? false : true;
            } else {
                // A context that wraps nothing and is no activity is always usable
                if (!(context instanceof ContextWrapper))
                    return true;
                else {
                    // An Activity is itself a ContextWrapper, which is why the Activity checks
                    // must come before this unwrapping; a theme wrapper around an activity is
                    // unwrapped here, and the activity underneath is the one checked.
                    context = ((ContextWrapper) context).getBaseContext();
                }
            }
        }

        return false;
    }

    public static Uri saveShareImage(final Context context, final Bitmap bitmap) {
        Uri imageUri = null;
        File shareImageFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "share_image_" + System.currentTimeMillis()
                        + ".png");
        try {
            FileOutputStream fos = new FileOutputStream(shareImageFile);

            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);

            // PNG is a lossless format, the compression factor is ignored
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageUri = Uri.fromFile(shareImageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return imageUri;
    }
}
