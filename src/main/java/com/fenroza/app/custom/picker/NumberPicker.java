/*
 * Sets the platform listener to an adapter that passes this subclass to the callback, so callers
 * get NumberPicker without a cast.
 */
package com.fenroza.app.custom.picker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform number picker, with a value listener that receives this picker.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangedListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangedListener listener) {
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                // The listener must not be null: it is called without a check on every value
                // change.
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
