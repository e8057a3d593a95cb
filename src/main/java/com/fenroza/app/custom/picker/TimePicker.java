package com.fenroza.app.custom.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Time picker around the platform's time picker (the delegate). The listener gets the hour (0-23)
 * and minute each time the time changes.
 */
public class TimePicker extends FrameLayout {

    public interface OnTimeChangedListener extends android.widget.TimePicker.OnTimeChangedListener {
        void onTimeChanged(int hour, int minute);

        @Override
        default void onTimeChanged(android.widget.TimePicker view, int hourOfDay, int minute) {
            onTimeChanged(hourOfDay, minute);
        }
    }

    public final android.widget.TimePicker delegate;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout's own attributes (spinner mode) go to the platform picker.
        delegate = new android.widget.TimePicker(context, attrs);
        addView(delegate, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        delegate.setOnTimeChangedListener(listener);
    }

    public void setIs24HourView(boolean is24HourView) {
        delegate.setIs24HourView(is24HourView);
    }

    public int getHour() {
        return delegate.getHour();
    }

    public int getMinute() {
        return delegate.getMinute();
    }

    public void setHour(int hour) {
        delegate.setHour(hour);
    }

    public void setMinute(int minute) {
        delegate.setMinute(minute);
    }
}
