/*
 * Finds hashtags in text and draws them as clickable links that open a search for the tag.
 * findHashtags only returns ranges. A span instance that is set on a TextView's text reads its own
 * range back when tapped, which gives it the tag to search for.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.search.SearchActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HashtagSpan extends ClickableSpan {
    TextPaint paint;
    Boolean isBold;
    Context context;

    public static ArrayList<int[]> findHashtags(String text) {
        ArrayList<int[]> results = new ArrayList<>();
        // Each match is a '#' followed by word characters, and the end is exclusive: for "go #fun2
        // now" the result holds {3, 8}.
        Pattern p = Pattern.compile("#\\w+");
        Matcher m = p.matcher(text);
        while (m.find())
            results.add(new int[]{m.start(), m.end()});
        return results;
    }

    public HashtagSpan(Context context) {
        this(context, false);
    }

    public HashtagSpan(Context context, Boolean isBold) {
        this.context = context;
        this.isBold = isBold;
    }

    @Override
    public final void onClick(View v) {
        FenrozaApp.trackInteraction();
        FenrozaApp.logEvent("Clicked_Hashtag");
        // The clicked view must be a TextView whose text is Spanned and still holds this span. The
        // query sent to SearchActivity includes the leading '#'.
        Spanned s = (Spanned) ((TextView) v).getText();
        int start = s.getSpanStart(this);
        int end = s.getSpanEnd(this);
        String theWord = s.subSequence(start, end).toString();
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("argQuery", theWord);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public final void updateDrawState(TextPaint tp) {
        paint = tp;
        tp.setColor(tp.linkColor);
        tp.setTextSize(ViewUtils.dpToPx(context.getResources(), 15));
        if (isBold) {
            tp.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        }
        // Replaces the link colour set above, so the span is always drawn in this fixed colour.
        tp.setColor(Color.parseColor("#00b7d8"));
    }
}
