/*
 * Pager adapter whose subclasses report a span size for each position.
 */
package com.fenroza.app;

import android.support.v4.view.PagerAdapter;
public abstract class SpanSizeAdapter extends PagerAdapter {
    public abstract int getSpanSize(int position);

}
