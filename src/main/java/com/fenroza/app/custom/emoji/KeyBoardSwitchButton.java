/*
 * Image button that toggles between an emoji state and a soft-keyboard state on each click,
 * starting in soft-keyboard. After each toggle it notifies the optional listener, which is not
 * told the new state, and then swaps the icon. In the emoji state it shows the keyboard icon and
 * otherwise the emoji icon, so the image offers the other mode. resetToSoftKeyboard returns to the
 * starting state without notifying the listener.
 */
package com.fenroza.app.custom.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.makefriends.status.video.R;

public class KeyBoardSwitchButton extends ImageView implements View.OnClickListener {

    private KeyboardState state = KeyboardState.SOFTKEYBOARD;
    private KeyBoardChangedListener keyBoardChangedListener;

    public KeyBoardSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);

        setDrawable(state);
    }


    @Override
    public void onClick(View v) {
        if (state == KeyboardState.EMOJICONS)
            state = KeyboardState.SOFTKEYBOARD;
        else
            state = KeyboardState.EMOJICONS;

        // The state has already flipped when the listener runs, but the icon changes only
        // afterwards.
        if (keyBoardChangedListener != null) {
            keyBoardChangedListener.onKeyBoardChanged();
        }
        setDrawable(state);
    }

    private void setDrawable(KeyboardState state) {
        int drawable = state == KeyboardState.EMOJICONS
                ? R.drawable.keyboard_switch
                : R.drawable.emoji_tab;
        setImageResource(drawable);
    }

    public void setKeyBoardChangedListener(KeyBoardChangedListener listener) {
        this.keyBoardChangedListener = listener;
    }

    public interface KeyBoardChangedListener {
        void onKeyBoardChanged();
    }

    public enum KeyboardState {
        EMOJICONS,
        SOFTKEYBOARD,
    }

    public final void resetToSoftKeyboard() {
        state = KeyboardState.SOFTKEYBOARD;
        setDrawable(state);
    }
}
