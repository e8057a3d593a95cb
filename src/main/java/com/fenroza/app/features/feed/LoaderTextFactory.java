package com.fenroza.app.features.feed;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

final class LoaderTextFactory implements ViewSwitcher.ViewFactory {
    final BaseFeedFragment fragment;

    LoaderTextFactory(BaseFeedFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The size is in sp by default.
     */
    @Override
    public final View makeView() {
        TextView myText = new TextView(this.fragment.getContext());
        myText.setGravity(Gravity.CENTER_HORIZONTAL);
        myText.setTextSize(14.0f);
        myText.setTextColor(Color.parseColor("#666666"));
        return myText;
    }
}
