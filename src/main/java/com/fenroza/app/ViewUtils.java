/*
 * Static view helpers: screen and system-bar sizes, a loader footer, short alpha and scale
 * animations, and link handling for text views. setLinkedText and setUnderlinedLinkedText replace
 * the first URL span in a text with a clickable span. A tap on that span goes to openUrl, which
 * routes the link by substring to a video player, a web view, the store, a post screen or an
 * in-app creation screen. setLinkedText also hands texts over 150 characters to
 * TextPreDrawListener for truncate-and-expand. No fields exist, so calls share no state.
 */
package com.fenroza.app;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.activity.WebViewActivity;
import com.fenroza.app.common.activity.YouTubePlayerActivity;
import com.fenroza.app.features.meetups.AskRecomendationActivity;
import com.fenroza.app.features.posts.create.CreatePostRecoActivity;
import com.makefriends.status.video.R;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public final class ViewUtils {
    /**
     * The result is non-zero only when config_showNavigationBar is true, the device reports no
     * permanent menu key, and the API level is at least 21.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform lacks a resource, so each id is checked before
        // it is used.
        int hasMenuKey = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (hasMenuKey > 0 && context.getResources().getBoolean(hasMenuKey)) {
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
            if (ViewConfiguration.get(context).hasPermanentMenuKey()) {
                result = 0;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Returns the view's window position moved up by the status bar height, with the view's
     * current size. For example, location (40, 300), a 72 px bar and a 200×100 view give left 40,
     * top 228, right 240, bottom 328. A null view gives null.
     */
    public static Rect getViewBounds(View v) {
        final int[] location = new int[2];
        final Rect r;

        if (v == null) {
            return null;
        }

        try {
            // A NullPointerException from this call is turned into a null result instead of
            // bounds.
            v.getLocationInWindow(location);
        } catch (NullPointerException e) {
            return null;
        }

        // Get the height of the status bar
        Context context = v.getContext();
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        // Get the bounds, less status bar height
        r = new Rect();
        r.left = location[0];
        r.top = location[1] - result;
        r.right = r.left + v.getWidth();
        r.bottom = r.top + v.getHeight();

        return r;
    }

    /**
     * Inflates with no parent, so the footer's root layout attributes take effect only once a
     * parent adds it. A null context gives a null footer.
     */
    public static View createLoaderFooter(Context context) {
        View footerView = null;
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.view_listview_loader_footer, null);
            tintProgressBar(context, (ProgressBar) footerView.findViewById(R.id.progressBar2));

        }
        return footerView;
    }

    /**
     * Does nothing when the state already matches. Otherwise it fades alpha from 0.5 to 1 to
     * enable, or from 1 to 0.5 to disable, over 250 ms. Enabled and selected are both set to the
     * flag at once, while the fade is still running.
     */
    public static void animateEnabled(final View view, boolean enabled) {
        if(enabled == view.isEnabled()) return;

        ObjectAnimator.ofFloat(view, "alpha", enabled ? 0.5f : 1f, enabled ? 1f : 0.5f).setDuration(250).start();
        view.setEnabled(enabled);
        view.setSelected(enabled);
    }
    /**
     * Only the first URLSpan becomes a ClickableSpan, which opens its URL through openUrl with an
     * empty post id; later URLSpans stay as they are. Each call resets scroll, the 4-line limit
     * and the click listener, which drops any expand listener a TextPreDrawListener installed
     * earlier. Texts over 150 characters then get a new TextPreDrawListener.
     */
    public static void setLinkedText(final Context context, final TextView txtNotification, final CharSequence notification) {
        final String fullText = notification.toString();
        SpannableStringBuilder cloud = new SpannableStringBuilder(notification);
        URLSpan[] urls = cloud.getSpans(0, notification.length(), URLSpan.class);
        if (urls.length > 0) {
            final URLSpan link = urls[0];
            int linkStart = cloud.getSpanStart(link);
            int linkEnd = cloud.getSpanEnd(link);
            int linkFlags = cloud.getSpanFlags(link);
            ClickableSpan linked = new ClickableSpan() {
                public void onClick(View view) {
                    ViewUtils.openUrl(context, link.getURL(), "");
                }
            };
            cloud.setSpan(linked, linkStart, linkEnd, linkFlags);
            cloud.removeSpan(link);
        }
        txtNotification.setLinksClickable(true);
        CharSequence formattedText = cloud.toString();
        txtNotification.setScrollX(0);
        txtNotification.setScrollY(0);
        txtNotification.setMaxLines(4);
        txtNotification.setText(cloud);
        txtNotification.setOnClickListener(null);

        if (fullText.length() > 150) {
            txtNotification.getViewTreeObserver().addOnPreDrawListener(new TextPreDrawListener(txtNotification, fullText));
        }
        // Only an empty notification text hides the view, using GONE; any other text makes it
        // visible again.
        if(formattedText.equals(""))
            txtNotification.setVisibility(View.GONE);
        else
            txtNotification.setVisibility(View.VISIBLE);

    }

    /**
     * Replaces the first URLSpan the same way setLinkedText does, and adds an UnderlineSpan whose
     * draw hook clears the paint's underline flag. No truncation, line limit, listener reset or
     * visibility change happens here.
     */
    public static void setUnderlinedLinkedText(final Context context, final TextView txtNotification, final CharSequence notification) {

        SpannableStringBuilder cloud = new SpannableStringBuilder(notification);
        URLSpan[] urls = cloud.getSpans(0, notification.length(), URLSpan.class);

        if (urls.length > 0) {
            final URLSpan link = urls[0];
            int linkStart = cloud.getSpanStart(link);
            int linkEnd = cloud.getSpanEnd(link);
            int linkFlags = cloud.getSpanFlags(link);
            ClickableSpan linked = new ClickableSpan() {
                public void onClick(View view) {
                    ViewUtils.openUrl(context, link.getURL(), "");
                }
            };
            cloud.setSpan(linked, linkStart, linkEnd, linkFlags);
            UnderlineSpan underlineSpan = new UnderlineSpan() {
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            };
            cloud.setSpan(underlineSpan, linkStart, linkEnd, linkFlags);
            cloud.removeSpan(link);

        }
        txtNotification.setText(cloud);
        txtNotification.setLinksClickable(true);
    }

    /**
     * First reads a p_id query parameter, then routes on substrings of url in the order below, and
     * the first match wins. Shared YouTube links are checked before general YouTube links, so they
     * reach the web view. A malformed URL only prints its stack trace and leaves pId empty, so a
     * post link without p_id falls through to the later checks. Unmatched URLs open in
     * WebViewActivity.
     */
    public static void openUrl(Context context, String url, String postId) {
        String pId = "";
        try {
            URL urlObject = new URL(url);
            urlObject.getQuery();
            Map<String, String> map = parseQueryParams(urlObject);
            if (map.containsKey("p_id")) {
                pId = map.get("p_id");
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (url.contains("youtube.com/shared")) {
            Intent intent = new Intent(context, WebViewActivity.class).putExtra("webURL", url);
            context.startActivity(intent);
            FenrozaApp.onVideoLinkOpened();
        } else if (url.contains("youtube.com") || url.contains("youtu.be")) {
            // context must be a MainActivity here, as the cast requires. The postId argument, not
            // the parsed pId, is what gets passed on.
            Intent intent = new Intent(((MainActivity)context), YouTubePlayerActivity.class);
            intent.putExtra("youTubeLink", url);
            intent.putExtra("KEY_ARG_POST_ID", postId);
            context.startActivity(intent);
            FenrozaApp.onVideoLinkOpened();

        } else if (url.contains("play.google.com")) {
            // Google Play links go to whichever app handles ACTION_VIEW for the URI.
            Intent googleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(googleIntent);
        } else if (url.contains("fenroza.com/post") && pId.length() > 0) {
            Intent intent = new Intent(context, PostDetailActivity.class);
            intent.putExtra("argPostId", pId);
            context.startActivity(intent);
        } else if (url.contains("fenroza.com/inapp_create_post_reco")) {
            Intent intent=new Intent(context,CreatePostRecoActivity.class);
            intent.putExtra("ARG_ENTRY_POINT","CREATE_POST_RECO_FROM_ONE_ON_ONE_CHAT");
            context.startActivity(intent);
            FenrozaApp.logEvent("Chat_create_Post_Link");

        } else if (url.contains("fenroza.com/inapp_create_post_ask_reco")) {
            Intent intent=new Intent(context,AskRecomendationActivity.class);
            FenrozaApp.logEvent("Chat_Ask_Reco_Link");
            context.startActivity(intent);
        } else{
            Intent intent = new Intent(context, WebViewActivity.class).putExtra("webURL", url);
            context.startActivity(intent);
        }

    }

    /**
     * Splits the query on "&", skips pieces without "=", and URL-decodes each key and value as
     * UTF-8. A repeated key keeps its last value in its first position: "p_id=7&x&p_id=9" gives
     * {p_id=9}. A URL with no query gives an empty map.
     */
    private static Map<String, String> parseQueryParams(URL url)
            throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        String query = url.getQuery();

        if (query != null) {
            for (String param : query.split("&")) {
                int idx = param.indexOf("=");
                if (idx != -1) {
                    String key = URLDecoder.decode(
                            param.substring(0, idx),
                            "UTF-8"
                    );
                    String value = URLDecoder.decode(
                            param.substring(idx + 1),
                            "UTF-8"
                    );
                    map.put(key, value);
                }
            }
        }

        return map;
    }

    /**
     * Measures with the width at most the default display's width and the height unbounded. The
     * result is the height the view asks for when wrapped to that width. The call also overwrites
     * the view's stored measured size.
     */
    public static int measureHeight(View view) {
        WindowManager windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        int screenWidth = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = display.getWidth();
        }

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        return view.getMeasuredHeight();
    }

    /**
     * SRC_IN keeps the indeterminate drawable's shape and alpha and replaces its colour with
     * loader_footer. A null bar is ignored.
     */
    public static void tintProgressBar(Context context, ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.loader_footer), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The view becomes VISIBLE when the 300 ms fade starts, so a hidden view can fade in. Alpha
     * starts at 0 whatever its current value.
     */
    public static void fadeIn(final View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 1.0f}).setDuration(300);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        objectAnimator.start();
    }

    /**
     * Scales about the centre through 1, 1.6, 0.8 and back to 1 over 500 ms. The decelerate curve
     * applies to the whole keyframe path, so the first growth is fastest. The pivot uses the
     * current size, which is 0 before layout, putting the pivot at the top-left corner.
     */
    public static void bounce(final View view) {
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight() / 2);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[]{1.0f, 1.6f, 0.8f, 1.0f});
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animationValue = (float) animation.getAnimatedValue();
                view.setScaleX(animationValue);
                view.setScaleY(animationValue);
            }
        });
        valueAnimator.start();
    }

    /**
     * INVISIBLE is set only when the fade ends, so the view keeps its layout space and is left at
     * alpha 0.
     */
    public static void fadeOut(final View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0f, 0.0f}).setDuration(300);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        objectAnimator.start();
    }

    /**
     * From API 17 this reads the default display's metrics. Before that it uses the root view's
     * height, which is 0 until that view has been laid out.
     */
    public static int getScreenHeight(Context c, View rootView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            return dm.heightPixels;
        } else {
            return rootView.getRootView().getHeight();
        }
    }

    /**
     * Rounds to the nearest pixel: 16 dp gives 32 px at density 2.0 and 24 px at density 1.5.
     */
    public static int dpToPx(Resources res, int size) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, res.getDisplayMetrics()));
    }

    /**
     * Reads the system Resources, so no context is needed.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * A new Random picks an index from 0 to 53 on each call; the range is set by the literal
     * bound, not by the array length.
     */
    public static String getRandomColorHex() {
        String getColor[] = {"#a19f8f", "#e2d9c9", "#ebe5d8", "#bae07a", "#ff8b75", "#815e5f", "#cfdfc4", "#fde2a3", "#f6c2a8", "#9aafc7", "#94cc80", "#bbf9c7", "#f3ffca", "#e3dcd0", "#ccd9ff", "#ffe6e6", "#d47761", "#4d4d4d", "#aed8a4", "#e46983","#99d9e8", "#8c69ad", "#eda3c8", "#ba7958", "#9ba5c1", "#baa997", "#697268", "#aac0aa", "#e2e8dd", "#e9806e","#177e89", "#084c61", "#65b870", "#22b497", "#5aa9cc", "#3381c1", "#9269b4", "#495574", "#46a361", "#08a080","#438cb3", "#2f69a9", "#2a334c", "#553c7e", "#f0d66b", "#f09d30", "#e3705d", "#d84f40",  "#a18f85", "#efbf27","#e97b3d", "#ca4e48", "#b13735", "#746f6b", "#d1d4d7"};
        return getColor[new Random().nextInt(54)];
    }
}
