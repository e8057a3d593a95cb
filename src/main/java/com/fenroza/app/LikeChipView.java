/*
 * Shows a single like as a chip; callers fill its name label through the package-visible nameText
 * field.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makefriends.status.video.R;

public final class LikeChipView extends LinearLayout implements View.OnClickListener {
    TextView nameText;

    private View rootView;

    public LikeChipView(Context context) {
        super(context);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.cardview_likes, this);
        nameText = (TextView) rootView.findViewById(R.id.textview_like_name);
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
    }

    /**
     * Expects a color string that Color.parseColor accepts, such as "#FF0000"; a string it cannot
     * parse throws IllegalArgumentException.
     */
    public void setTextColor(String colorStringHex) {
        nameText.setTextColor(Color.parseColor(colorStringHex));
    }

    @Override
    public void onClick(View view) {
    }
}
