/*
 * An EditText that reports two events to optional listeners: a paste chosen from the text context
 * menu, and the Back key seen before the input method handles it. Both listeners are set through
 * setters, and a null listener is simply not called.
 */
package com.fenroza.app.custom.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class MonitoringEditText extends EditText {

    private final Context context;

    public interface TextContextMenuItemListener {
        void onPaste();
    }

    public interface KeyboardStateListener {

        void onKeyboardHide();
    }

    private TextContextMenuItemListener textContextMenuItemListener;

    private KeyboardStateListener keyboardStateListener;

    public MonitoringEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The default handling runs first, so the pasted text is already inserted when onPaste
        // fires. Its result is returned unchanged, and the cut case adds nothing.
        final boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.cut:
                break;
            case android.R.id.paste:
                if (this.textContextMenuItemListener != null) {
                    this.textContextMenuItemListener.onPaste();
                }
                break;
        }
        return consumed;
    }

    public void setKeyboardStateListener(
            KeyboardStateListener keyboardStateListener) {
        this.keyboardStateListener = keyboardStateListener;
    }

    public void setTextContextMenuItemListener(TextContextMenuItemListener textContextMenuItemListener) {
        this.textContextMenuItemListener = textContextMenuItemListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The key code is checked without the action, so both the down and the up events of one
        // Back press call onKeyboardHide. Returning true consumes them; other keys go to
        // dispatchKeyEvent, whose result is returned.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (this.keyboardStateListener != null) {
                this.keyboardStateListener.onKeyboardHide();
            }
            return true;
        } else return super.dispatchKeyEvent(event);
    }
}
