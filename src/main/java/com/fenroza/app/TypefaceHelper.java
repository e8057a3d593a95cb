/*
 * Sets one of four Lato font assets on a TextView by name, loading the typeface from the app's
 * assets on every call.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public final class TypefaceHelper {
    public static final String LATO_MEDIUM = "LATO_MEDIUM";
    public static final String LATO_BOLD = "LATO_BOLD";
    public static final String LATO_REGULAR = "LATO_REGULAR";
    public static final String LATO_BLACK = "LATO_BLACK";

    public static void applyFont(Context context, TextView textView, String typefaceName) {
        Typeface typeface = null;
        // A name outside the four constants falls back to the regular font. A null name throws
        // NullPointerException, as any switch on a null String does.
        switch (typefaceName) {
            case LATO_MEDIUM:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/LATO-MEDIUM.ttf");
                break;
            case LATO_BOLD:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");
                break;
            case LATO_REGULAR:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
                break;
            case LATO_BLACK:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Black.ttf");
                break;
            default:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
                break;
        }
        // The typeface is not cached, so applying fonts to many views creates one Typeface object
        // per call.
        textView.setTypeface(typeface);
    }
}
