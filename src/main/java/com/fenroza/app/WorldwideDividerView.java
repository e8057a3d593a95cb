/*
 * Shows a divider card whose message names the city saved in the preferences, with the name
 * tinted. When no city name is saved, the message is hidden.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makefriends.status.video.R;

public final class WorldwideDividerView extends LinearLayout {
    public WorldwideDividerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.cardview_worldwide_divider, this);
        TextView noCityPostTextView = (TextView) findViewById(R.id.textview_cardview_worldwide_divider_nocity_post);
        String cityName = AppPrefs.getPreferences().getString("KEY_CITY_NAME", "");
        // Without a saved name, this length check fails and the message is hidden below.
        if (cityName.length() > 0) {
            // The city fills the string's format argument, and indexOf then finds where it landed
            // so that it can be tinted.
            String noMoreCityPosts = getContext().getString(R.string.place_feed_no_more_city_posts, new Object[]{cityName});
            Spannable wordtoSpan = new SpannableString(noMoreCityPosts);
            int start = noMoreCityPosts.indexOf(cityName);
            // Skips the tint only when the name is absent (-1).
            if (start >= 0) {
                // A 5-letter name at index 20 is tinted over 20 to 25.
                wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#4a434e")), start, cityName.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            noCityPostTextView.setVisibility(View.VISIBLE);
            noCityPostTextView.setText(wordtoSpan);
            return;
        }
        noCityPostTextView.setVisibility(View.GONE);
    }
}
