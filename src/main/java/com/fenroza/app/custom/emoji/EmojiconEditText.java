/*
 * Mention-capable edit text that stores an emoji size in pixels, taken from index 1 of the
 * Emojicon styleable when attributes exist, or else from the current text size. The two-argument
 * constructor then sets the text again.
 */
package com.fenroza.app.custom.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.makefriends.status.video.R;
import com.fenroza.app.custom.mention.MentionEditText;

public class EmojiconEditText extends MentionEditText {
    private int emojiconSize;

    public EmojiconEditText(Context context) {
        super(context);
        emojiconSize = (int) getTextSize();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null) {
            emojiconSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
            emojiconSize = (int) a.getDimension(1, getTextSize());
            a.recycle();
        }
        setText(getText());
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
    }

    /**
     * Because super is not called, no superclass onTextChanged logic runs for this view.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Intentionally does nothing
    }

}
