/*
 * Marks a user mention in editable text with a colour span that keeps the user id and mention
 * length. The mention's end is worked out from the span start plus that stored length, and overlap
 * tests use it so MentionEditText can move the caret past the mention, select it whole, or delete
 * it.
 */
package com.fenroza.app.custom.mention;

import android.support.annotation.ColorInt;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

/**
 * A specialised {@link ForegroundColorSpan} which marks a mention of a user.
 * The API inside selects or removes the mention and moves the cursor to its end.
 */
final class MentionEditTextSpan extends ForegroundColorSpan {
    final String userId;
    /**
     * Character count at creation, '@' included; it does not follow later edits inside the span.
     */
    int mentionLength;

    public MentionEditTextSpan(String userId, int mentionLength, @ColorInt int color) {
        super(color);
        this.userId = userId;
        this.mentionLength = mentionLength;
    }

    /**
     * Inclusive last index: start 5 and length 4 give 8.
     */
    public final int getEndIndex(Editable text) {
        int start = text.getSpanStart(this);
        return start + mentionLength - 1;
    }

    /**
     * True when either selection end lies within the inclusive range; a selection that encloses
     * the whole span, such as 2 to 12 around 5 to 8, does not count.
     */
    public final boolean overlaps(Editable text, int selStart, int selEnd) {
        int start = text.getSpanStart(this);
        int end = this.getEndIndex(text);
        return selStart >= start && selStart <= end
                || selEnd >= start && selEnd <= end;
    }

    /**
     * Selects the span first, then deletes its current extent, whatever is left of it after
     * earlier edits.
     */
    public final void removeMention(MentionEditText editText) {
        this.selectSpan(editText);
        Editable text = editText.getText();
        int start = text.getSpanStart(this);
        int end = text.getSpanEnd(this);
        text.replace(start, end, "");
    }

    private void selectSpan(EditText editText) {
        Editable text = editText.getText();
        int start = text.getSpanStart(this);
        int end = text.getSpanEnd(this);
        editText.setSelection(start, end);
    }

    /**
     * Uses the span's exclusive end, so the caret lands just after the last mention character.
     */
    public final void moveCursorToEnd(MentionEditText editText) {
        Editable text = editText.getText();
        int end = text.getSpanEnd(this);
        editText.setSelection(end);

    }
}
