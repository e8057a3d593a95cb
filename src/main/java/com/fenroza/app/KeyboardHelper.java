/*
 * The popup holds a ViewPager of emoji pages built once in the constructor. It opens on the first
 * group, not on recents. init must run for the soft keyboard to be tracked: its layout listener
 * records the keyboard height, shows a popup that pendingOpen deferred, and dismisses the popup
 * when the keyboard closes. attach links one EditText and switch button: a picked emoji replaces
 * the selection, and a dismissal resets the button and tells toggleListener.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.fenroza.app.custom.emoji.Emojicon;
import com.fenroza.app.custom.emoji.KeyBoardSwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji keyboard shown in place of the soft keyboard, at its height, over the bottom of rootView.
 * The switch button toggles between the two; a picked emoji is typed into the attached EditText.
 * Pages: recent emojis, then the EmojiLists groups.
 */
public class KeyboardHelper extends PopupWindow {

    /**
     * Null until attach sets it.
     */
    public EmojiPanel.OnEmojiSelectedListener emojiListener;
    /** Told true when the emoji keyboard shows and false when it goes away. */
    public ToggleListener toggleListener;

    final Context context;
    final View rootView;
    /**
     * Last measured soft keyboard height in pixels; it stays 0 until init's listener first sees
     * the keyboard open.
     */
    int keyboardHeight;
    boolean keyboardOpen;
    /**
     * Set when the emoji keyboard is asked for while the soft keyboard is closed; the next layout
     * pass that finds the soft keyboard open clears it.
     */
    boolean pendingOpen;

    public KeyboardHelper(Context context, View rootView) {
        super(context);
        this.context = context;
        this.rootView = rootView;
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The starting height is 250 dp, for example 750 px at density 3. It is used until a soft
        // keyboard height has been measured.
        setHeight((int) (250 * context.getResources().getDisplayMetrics().density));
        setContentView(createView());
    }

    private View createView() {
        final List<View> pages = new ArrayList<>();
        // The recents page is built first and handed to every group panel.
        EmojiPopupView recents = new EmojiPopupView(context, this);
        pages.add(recents.rootView);
        Emojicon[][] groups = {EmojiLists.SMILEYS, EmojiLists.ANIMALS, EmojiLists.FOOD,
                EmojiLists.ACTIVITIES, EmojiLists.TRANSPORT, EmojiLists.SYMBOLS};
        for (Emojicon[] group : groups) {
            pages.add(new EmojiPanel(context, group, recents, this).rootView);
        }
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are built once and reused: the same view is attached here, and destroyItem
                // detaches it so it can be added again later.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Index 0 is recents, so index 1 is the SMILEYS group.
        pager.setCurrentItem(1);
        return pager;
    }

    /**
     * Watches rootView's visible frame: a frame shorter than the root by more than 100 px means the
     * soft keyboard is open, and that difference is the emoji keyboard's height.
     */
    public void init() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                // With a 2000 px root and a visible bottom of 1200 px, the difference is 800 px
                // and counts as an open keyboard. A gap of 100 px or less counts as closed.
                int heightDifference = rootView.getRootView().getHeight() - r.bottom;
                if (heightDifference > 100) {
                    keyboardHeight = heightDifference;
                    // Taking the measured height lets the popup cover the same area the soft
                    // keyboard used.
                    setHeight(keyboardHeight);
                    keyboardOpen = true;
                    if (pendingOpen) {
                        // The deferred popup opens only here, after the height has been measured.
                        showAtBottom();
                        pendingOpen = false;
                    }
                } else {
                    // The dismiss below fires the dismiss listener set in attach, which resets the
                    // switch button.
                    keyboardOpen = false;
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }
        });
    }

    private void showAtBottom() {
        // The popup is anchored to the bottom of rootView's window with no offset.
        showAtLocation(rootView, android.view.Gravity.BOTTOM, 0, 0);
        if (toggleListener != null) {
            toggleListener.onToggle(true);
        }
    }

    public void attach(final EditText editText, final KeyBoardSwitchButton switchButton) {
        emojiListener = new EmojiPanel.OnEmojiSelectedListener() {
            @Override
            public void onEmojiSelected(Emojicon emoji) {
                // A selection index of -1, meaning no selection, is clamped to 0, so the emoji
                // goes in at the start.
                int start = Math.max(editText.getSelectionStart(), 0);
                int end = Math.max(editText.getSelectionEnd(), 0);
                Editable text = editText.getText();
                // Ordering the two ends handles a backward selection: start 5 and end 2 replace
                // characters 2 to 5.
                text.replace(Math.min(start, end), Math.max(start, end), emoji.emoji, 0, emoji.emoji.length());
            }
        };
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, including the one from the layout listener, puts the button
                // back to soft keyboard mode.
                switchButton.resetToSoftKeyboard();
                if (toggleListener != null) {
                    toggleListener.onToggle(false);
                }
            }
        });
        switchButton.setKeyBoardChangedListener(new KeyBoardSwitchButton.KeyBoardChangedListener() {
            @Override
            public void onKeyBoardChanged() {
                // If the popup is showing, the tap closes it; if the soft keyboard is open, the
                // popup opens over it at the measured height.
                if (isShowing()) {
                    dismiss();
                } else if (keyboardOpen) {
                    showAtBottom();
                } else {
                    // The emoji keyboard opens once the soft keyboard has given its height.
                    pendingOpen = true;
                    editText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // If the soft keyboard does not appear, pendingOpen stays set until a later
                    // layout pass finds one open.
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }
}
