/*
 * Changes the EditorInfo after the parent builds its input connection, so the keyboard offers a
 * Done action on the enter key. The action bits are replaced with IME_ACTION_DONE, and the flag
 * that hides the enter action is cleared.
 */
package com.fenroza.app.custom.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.fenroza.app.custom.mention.MentionEditText;

public class MultilineDoneEditText extends MentionEditText {

    public MultilineDoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection connection = super.onCreateInputConnection(editorInfo);

        int imeActions = editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
        // This is a bitwise overlap test, not an equality test. For example, IME_ACTION_SEND (4) &
        // IME_ACTION_DONE (6) is nonzero, so SEND is also replaced by DONE.
        if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {

            // imeActions holds exactly the action bits, so XOR clears them before DONE is set.
            editorInfo.imeOptions ^= imeActions;
            editorInfo.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }

        // Multi-line text fields usually carry this flag. Clearing it lets the enter key show the
        // Done action rather than only a newline.
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }

        return connection;
    }
}
