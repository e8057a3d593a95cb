/*
 * Text view that reads an emoji size, a start offset and a length from the Emojicon styleable,
 * defaulting to the text size, 0 and -1. Every text set through the two-argument setText is stored
 * as a SpannableStringBuilder.
 */
package com.fenroza.app.custom.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import com.makefriends.status.video.R;

public class EmojiconTextView extends AppCompatTextView {
    private int emojiconSize;
    private int textStart = 0;
    private int textLength = -1;

    public EmojiconTextView(Context context) {
        this(context, null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null) {
            emojiconSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
            emojiconSize = (int) a.getDimension(1, getTextSize());
            textStart = a.getInteger(3, 0);
            textLength = a.getInteger(2, -1);
            a.recycle();
        }
        // Setting the text again sends the text inflated from XML through the override below.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {

        // Null text becomes an empty builder instead of reaching the superclass.
        super.setText(new SpannableStringBuilder(text == null ? "" : text), type);

        requestLayout();
        invalidate();
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        // The one-argument setText dispatches to the override above, which requests layout and a
        // redraw.
        super.setText(getText());
    }
}
