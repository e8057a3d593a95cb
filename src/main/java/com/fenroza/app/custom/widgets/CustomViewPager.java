/*
 * Plain ViewPager subclass with both standard constructors, so it can be built in code or inflated
 * from layout XML.
 */
package com.fenroza.app.custom.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
