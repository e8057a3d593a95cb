package com.fenroza.app;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.RequestListener;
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
     * Removes a trailing size suffix such as "_640x480" or "_640_480". The pattern is anchored at
     * the end, so "img_640x480.jpg" has no match and comes back unchanged. A null or empty URL is
     * returned as given.
     */
    public static String removeSizeSuffix(String imageURL) {
        if (TextUtils.isEmpty(imageURL)) {
            return imageURL;
        }
        String size_suffix = "";
        Matcher matcher = sizeSuffixPattern.matcher(imageURL);
        // The anchored pattern matches at most once; the loop keeps the last match if there is
        // one.
        while (matcher.find()) {
            size_suffix = matcher.group(1);
        }
        int suffixIndex = imageURL.lastIndexOf(size_suffix);
        if (suffixIndex < 0) {
            return imageURL;
        }
        String extension = imageURL.substring(suffixIndex);
        // The suffix is used as a regex, but it holds only digits, '_' and 'x'. The extension
        // starts with the suffix, so this leaves what follows it. For example, "img_640x480" gives
        // suffix "_640x480" at index 3, an empty rest, and the result "img".
        extension = extension.replaceFirst(size_suffix, "");
        return imageURL.substring(0, suffixIndex) + extension;
    }

    /**
     * Returns a new ARGB_8888 copy whose corners, of radius "pixels" in both axes, are
     * transparent. The input bitmap is only read.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        // Starts fully transparent so everything outside the rounded rect stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        // SRC_IN keeps source colour times destination alpha, so only this paint's alpha matters
        // and the grey never shows.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // The mode must be set after the mask is drawn. Set earlier, it would clip the mask itself
        // against the empty canvas.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Inserts "_optimal" before the last dot anywhere in the string. For example, "a/pic.jpg"
     * becomes "a/pic_optimal.jpg". A string with no dot is returned unchanged.
     */
    public static String toOptimalUrl(String url) {
        int x = url.lastIndexOf('.');
        return x >= 0 ? url.substring(0, x) + "_optimal" + url.substring(x) : url;
    }

    // ========================================================================
    // Image Loading Methods
    // ========================================================================

    public static void loadResourceInto(Context context, int resource, ImageView imageView) {
        // Every loader skips work when the context's activity is gone. An IllegalStateException is
        // reported to Crashlytics instead of reaching the caller.
        try {
            if (isContextActive(context)) {
                xg.b(context).a(Integer.valueOf(resource))
                        .a(aff.a(zi.d))
                        .a(imageView);
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadBitmapInto(Context context, Bitmap b, ImageView imageView) {
        try {
            if (isContextActive(context)) {
                xg.b(context).a(b)
                        .a(aff.a(zi.d))
                        .a(imageView);
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadResourceCircleInto(Context context, int resource, ImageView imageView) {
        try {
            if (isContextActive(context)) {
                xg.b(context).a(Integer.valueOf(resource))
                        .a(new aff().a(new acm(), true))
                        .a(imageView);
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUrlCircleInto(Context context, String url, ImageView imageView) {
        try {
            if (isContextActive(context)) {
                xg.b(context).a(url)
                        .a(new aff().a(new acm(), true))
                        .a(imageView);
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadResourceNoAnimation(Context context, int resource, ImageView imageView) {
        try {
            aff options = new aff().f();
            if (isContextActive(context)) {
                xg.b(context).a(Integer.valueOf(resource))
                        .a(options)
                        .a(imageView);
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUrlWithListener(Context context, String url, ImageView imageView,
            RequestListener listener) {
        try {
            aff options = new aff().f();
            if (isContextActive(context)) {
                xl request = xg.b(context).a(url)
                        .a(options);
                request.c = listener;
                request.a(imageView);
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadBitmapNoAnimation(Context context, Bitmap bitmap, ImageView imageView) {
        try {
            aff options = new aff().f();
            if (isContextActive(context)) {
                xg.b(context).a(bitmap)
                        .a(options)
                        .a(imageView);
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUriInto(Context context, Uri uri, ImageView imageView) {
        try {
            aff options = new aff().f();
            if (isContextActive(context)) {
                xg.b(context).a(uri)
                        .a(options)
                        .a(imageView);
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUrlWithFallback(Context context, String url, int fallbackResource,
            ImageView imageView) {
        try {
            if (isContextActive(context)) {
                xl request = xg.b(context).a(url)
                        .a(new aff().a(new acm(), true));
                // The fallback resource request gets the same acm options as the URL request, so
                // both look alike.
                request.d = xg.b(context).a(Integer.valueOf(fallbackResource))
                        .a(new aff()
                                .a(new aff().a(new acm(), true)));
                request.a(imageView);
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUrlSimple(Context context, String imageURL, ImageView imageView) {
        try {
            if (isContextActive(context)) {
                xg.b(context).a(imageURL).a(imageView);
            }
        } catch (IllegalStateException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUrlWithThumbnail(Context context, String imageURL, ImageView imageView,
            boolean useThumbnail) {
        try {
            if (isContextActive(context)) {
                // The exact comparison with "gif" picks the e() chain. Any other value returned by
                // getExtension takes the static-image path.
                if (TextFormatter.getExtension(imageURL).equals("gif")) {
                    xg.b(context).e().a(imageURL)
                            .a(new adf().c())
                            .a()
                            .a(new aff().d())
                            .a(aff.a(zi.d))
                            .a(imageView)
                            .f();
                } else {
                    if (useThumbnail) {
                        // The optimal-size image is loaded as a thumbnail of the full one
                        xl request = xg.b(context).a(imageURL)
                                .a(aff.a(zi.d).f());
                        request.d = xg.b(context).a(toOptimalUrl(imageURL))
                                .a(aff.a(zi.d).f());
                        request.a(imageView)
                                .f();
                    } else {
                        // Without a thumbnail, only the "_optimal" variant is requested and the
                        // full URL is never loaded.
                        xg.b(context).a(toOptimalUrl(imageURL))
                                .a(aff.a(zi.d).f())
                                .a(imageView)
                                .f();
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
                // A null or empty URL does nothing, and the ImageView keeps its current content.
                if (!TextUtils.isEmpty(imageURL)) {
                    if (TextFormatter.getExtension(imageURL).equals("gif")) {
                        xg.b(context).e().a(imageURL)
                                .a(new adf().c())
                                .a()
                                .a(new aff().d())
                                .a(aff.a(zi.d))
                                .a(imageView)
                                .f();
                    } else {
                        xg.b(context).a(imageURL)
                                .a(aff.a(zi.d))
                                .a(imageView);
                    }
                }
            }
        } catch (Exception e) {
            // This catch takes any Exception, not only IllegalStateException, so every failure
            // while building the request is logged rather than thrown.
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUrlWithPlaceholder(Context context, String url, ImageView iv) {
        try {
            if (isContextActive(context)) {
                if (!TextUtils.isEmpty(url)) {
                    if (TextFormatter.getExtension(url).equals("gif")) {
                        xg.b(context).e().a(url)
                                .a()
                                .a(new aff().d())
                                .a(aff.a(zi.d))
                                .a(iv)
                                .f();
                    } else {
                        xg.b(context).a(url)
                                .a(new aff().b(aco.b, new ack()))
                                .a(iv);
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
                if (TextFormatter.getExtension(url).equals("gif")) {
                    xg.b(context).e().a(url)
                            .a(new adf().c())
                            .a()
                            .a(new aff().d())
                            .a(aff.a(zi.d))
                            .a(iv)
                            .f();
                } else {
                    // Only non-GIF images are swapped for the "_optimal" variant; GIFs load the
                    // URL as given.
                    xg.b(context).a(toOptimalUrl(url))
                            .a(aff.a(zi.d).f())
                            .a(iv)
                            .f();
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
                    if (TextFormatter.getExtension(url).equals("gif")) {
                        xl request = xg.b(context).a(url)
                                .a(new adf().c());
                        // thumbnailUrl is only used for GIFs; the non-GIF branch ignores it.
                        request.d = xg.b(context).a(thumbnailUrl);
                        request.a(new aff().d())
                                .a(aff.a(zi.d))
                                .a(iv).f();
                    } else {
                        xg.b(context).a(url)
                                .a(aff.a(zi.d))
                                .a(iv);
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
                    if (TextFormatter.getExtension(url).equals("gif")) {
                        xg.b(context).e().a(url)
                                .a(new aff().d())
                                .a(aff.a(zi.d))
                                .a(iv)
                                .f();
                    } else {
                        xg.b(context).d().a(url)
                                .a(new aff().d())
                                .a(iv);
                    }
                }
            }
        } catch (Exception e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadWithOptions(Context context, String url, aff options,
            ImageView iv, RequestListener listener) {
        try {
            if (isContextActive(context)) {
                // For GIFs the caller's options are not applied; a fixed set is used. The listener
                // is attached in both branches.
                if (TextFormatter.getExtension(url).equals("gif")) {
                    xl request = xg.b(context).e().a(url)
                            .a(new aff().d())
                            .a(aff.a(zi.d));
                    request.c = listener;
                    request.a(iv)
                            .f();
                } else {
                    xl request = xg.b(context).a(url)
                            .a(options);
                    request.c = listener;
                    request.a(iv);
                }
            }
        } catch (Exception e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public static void loadUriPlaceholder(Context context, Uri imageUri, ImageView iv) {
        try {
            if (isContextActive(context)) {
                xg.b(context).a(imageUri)
                        .a(new aff().b(zi.d))
                        .a(iv);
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
                    if (TextFormatter.getExtension(url).equals("gif")) {
                        xl request = xg.b(context).e().a(url)
                                .a(new adf().c())
                                .a(new aff().d())
                                .a(aff.a(zi.d));
                        request.c = listener;
                        request.a(iv).f();
                    } else {
                        xl request = xg.b(context).a(url);
                        request.c = listener;
                        request.a(iv);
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
                    // There is no GIF branch here, so GIF URLs go through the same chain as other
                    // images.
                    xl request = xg.b(context).a(url)
                            .a(new aff().d());
                    request.c = listener;
                    request.a(iv);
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
                    // The result goes to the callback, not to an ImageView.
                    xg.b(context)
                            .d()
                            .a(url)
                            .a(callback);
                }
            }
        } catch (Exception e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity or a plain context is found. An activity
     * that is destroyed or finishing counts as inactive. An application context unwraps to a
     * non-wrapper base and counts as active.
     */
    public static boolean isContextActive(Context context) {
        while (context != null) {
            if (context instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) context;
                return (baseActivity.isDestroyed() || baseActivity.isFinishing()) ? false : true;
            } else if (context instanceof Activity) {
                Activity activity = (Activity) context;
                return (activity.isDestroyed() || activity.isFinishing()) ? false : true;
            } else {
                // A context that wraps nothing and is no activity is always usable
                if (!(context instanceof ContextWrapper))
                    return true;
                else {
                    // If a wrapper has a null base, the loop ends and the method returns false.
                    context = ((ContextWrapper) context).getBaseContext();
                }
            }
        }

        // Reached for a null context or for a wrapper chain that ends in null.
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
            // The Uri is returned even if close() failed.
            imageUri = Uri.fromFile(shareImageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return imageUri;
    }
}
