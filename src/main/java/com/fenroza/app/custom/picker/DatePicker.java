package com.fenroza.app.custom.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Date picker around the platform's spinner date picker (the delegate). The listener gets the
 * year, month (0 = January) and day each time the date changes.
 */
public class DatePicker extends FrameLayout {

    public interface OnDateChangedListener extends android.widget.DatePicker.OnDateChangedListener {
        void onDateChanged(int year, int month, int dayOfMonth);

        @Override
        default void onDateChanged(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
            onDateChanged(year, month, dayOfMonth);
        }
    }

    public final android.widget.DatePicker delegate;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout's own attributes (spinner mode) go to the platform picker.
        delegate = new android.widget.DatePicker(context, attrs);
        addView(delegate, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        delegate.init(getYear(), getMonth(), getDayOfMonth(), listener);
    }

    public void updateDate(int year, int month, int dayOfMonth) {
        delegate.updateDate(year, month, dayOfMonth);
    }

    public void setMinDate(long minDate) {
        delegate.setMinDate(minDate);
    }

    public void setMaxDate(long maxDate) {
        delegate.setMaxDate(maxDate);
    }

    public int getYear() {
        return delegate.getYear();
    }

    public int getMonth() {
        return delegate.getMonth();
    }

    public int getDayOfMonth() {
        return delegate.getDayOfMonth();
    }
}
