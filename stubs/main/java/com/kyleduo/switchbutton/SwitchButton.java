/*
 * Stand-in for com.kyleduo.switchbutton.SwitchButton (served by no registry): a checkable switch,
 * the platform's Switch with the track ("back") and thumb drawables the app sets.
 */
package com.kyleduo.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchButton extends Switch {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackDrawableRes(int resId) {
        setTrackResource(resId);
    }

    public void setThumbDrawableRes(int resId) {
        setThumbResource(resId);
    }
}
