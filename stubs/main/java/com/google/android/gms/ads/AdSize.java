/* Stand-in for com.google.android.gms.ads.AdSize (served by no registry). */
package com.google.android.gms.ads;

public class AdSize {
    /** Full screen width, height by the screen's size. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
