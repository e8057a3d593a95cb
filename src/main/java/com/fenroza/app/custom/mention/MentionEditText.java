/*
 * Turns typed "@" sequences into user mentions. A text watcher notes each single-character insert
 * or delete, tracks where a mention began, and reports the typed query to a MentionDetectCallback,
 * whose owner answers by passing matching users to setUsers or addUsers. Those users fill a
 * ListPopupWindow anchored to the field, and picking one replaces the query with "@firstName " and
 * marks "@firstName" with a MentionEditTextSpan. Caret moves and deletions are then steered so the
 * caret does not rest inside a span and deleting a character inside one removes the rest of it.
 * Detection runs only while a callback is set and mentions are enabled, getMentions reads the
 * spans back, and clearSavedState removes per-screen keys from shared preferences.
 */
package com.fenroza.app.custom.mention;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.crashlytics.android.core.CrashlyticsCore;
import android.support.v4.content.res.ResourcesCompat;
import com.fenroza.app.Mention;
import com.fenroza.app.MentionAdapter;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.User;
import com.makefriends.status.video.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * EditText with user mentions.
 */
public class MentionEditText extends AppCompatEditText {
    /**
     * Rows of the mention popup, created in setupPopup and refilled by setUsers and addUsers.
     */
    @Nullable
    public MentionAdapter mentionAdapter;
    public ListPopupWindow popupWindow;
    /**
     * Set from the first styleable attribute and overwritten by setMentionDetectCallback; when
     * false, no detection or caret steering happens.
     */
    private boolean mentionsEnabled = false;
    /**
     * Inverted flag: handleSelectionSpans sets it false before moving the selection, so
     * onSelectionChanged ignores exactly the one change that move causes and then sets it back to
     * true.
     */
    private boolean skipSelectionChange = true;

    // Detecting users.
    private MentionDetectCallback detectCallback;
    private AbsListView.OnScrollListener scrollListener;
    /**
     * Turned off around programmatic edits such as inserting a chosen mention, so the watcher does
     * not treat them as typing; afterTextChanged turns it back on after each edit.
     */
    private boolean allowDetect = true;
    public boolean isTypingMention = false;
    /**
     * Index of the '@' that opened the mention being typed, or -1 when there is none;
     * insertMention replaces text from here to the caret.
     */
    public int mentionStart = -1;
    /**
     * Inclusive index of the last character of the mention span, set in finishMention.
     */
    private int mentionEnd = -1;
    /**
     * Adapter size at the previous updatePopup call, used to avoid re-showing the popup when
     * nothing changed.
     */
    private int lastCount = 0;
    /**
     * Most rows shown before the popup switches to its fixed-height size.
     */
    private int maxCount = 4;

    public MentionEditText(Context context) {
        super(context);
        init(null);
    }

    public MentionEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * For the back key while the popup shows, the first down press is tracked and consumed, and
     * the matching tracked, uncanceled up press dismisses the popup, so back closes the list
     * before it reaches the keyboard or the screen.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow.isShowing()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state != null) {
                    state.startTracking(event, this);
                }
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state != null) {
                    state.handleUpEvent(event);
                }
                if (event.isTracking() && !event.isCanceled()) {
                    popupWindow.dismiss();
                    return true;
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Moves the caret or selection out of mention spans; skipped on empty text, when there is no
     * callback, or when mentions are disabled.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (getText().length() == 0 || detectCallback == null || !mentionsEnabled) {
            return;
        }

        if (!skipSelectionChange) {
            skipSelectionChange = true;
            return;
        }
        handleSelectionSpans(selStart, selEnd, false);
    }

    /**
     * popupWindow is created here, and reset, onKeyPreIme and updatePopup use it without null
     * checks.
     */
    private void init(@Nullable AttributeSet attrs) {
        readAttributes(attrs);
        addTextChangedListener(textWatcher);
        setupPopup();
    }

    private void setupPopup() {
        mentionAdapter = new MentionAdapter(getContext(), new ArrayList<>());
        popupWindow = new ListPopupWindow(getContext());
        popupWindow.setAnchorView(MentionEditText.this);
        popupWindow.setAdapter(mentionAdapter);
        // A tap logs an analytics event, flushes it, and inserts the tapped user as a mention.
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FenrozaApp.logEvent("Tagged_a_person");
                FenrozaApp.flushEvents();
                User user = mentionAdapter.getUser(position);
                insertMention(user);
            }
        });


        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.mention_list_back, null);
        popupWindow.setBackgroundDrawable(drawable);

        // Runs only on API 21 through 27; the names read are private fields of the platform
        // classes, and any failure is only logged to Crashlytics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            // Raise the popup and stop it from scrolling the anchor's parent, via reflection.
            try {
                final Field mPopupField = popupWindow.getClass().getDeclaredField("mPopup");
                mPopupField.setAccessible(true);
                PopupWindow popUp = (PopupWindow) mPopupField.get(popupWindow);

                if (popUp != null) {
                    // Only available from API 21.
                    popUp.setElevation(ViewUtils.dpToPx(getResources(), 4));

                    Class<?> popUpClass = popUp.getClass();
                    // getDeclaredField only sees fields declared by the exact class, so this
                    // climbs from the runtime popup class to PopupWindow itself; if that is not
                    // found, the scroll setting is skipped.
                    while (popUpClass != null && popUpClass != PopupWindow.class) {
                        popUpClass = popUpClass.getSuperclass();
                    }
                    if (popUpClass == null) {
                        return;
                    }
                    Field mAllowScrollingAnchorParentField = popUpClass.getDeclaredField("mAllowScrollingAnchorParent");
                    mAllowScrollingAnchorParentField.setAccessible(true);
                    mAllowScrollingAnchorParentField.setBoolean(popUp, false);
                }
            } catch (Exception e) {
                CrashlyticsCore.getInstance().logException(e);
            }
        }
    }

    private void insertMention(User user) {
        // Cleared so the replace below is ignored by the watcher; that edit's afterTextChanged
        // sets it back to true.
        allowDetect = false;
        Editable text = getText();
        String mentionText = String.format("@%s ", user.firstName);
        // Index just past the name, excluding the trailing space: with mentionStart 5 and first
        // name "Ann", "@Ann " has length 5 and this gives 9, so finishMention spans 5 up to 9.
        int cursorPosition = mentionStart + mentionText.length() - 1;
        if (mentionStart >= 0) {
            // Replaces the typed query, from the '@' to the caret, with the mention text.
            text.replace(mentionStart, this.getSelectionEnd(), mentionText);
        }
        finishMention(user, true, cursorPosition);
    }

    private void readAttributes(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            Context context = getContext();
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MentionEditText);
            // Index 0 is the first attribute of the MentionEditText styleable; the value is false
            // when the attribute is absent.
            mentionsEnabled = a.getBoolean(0, false);
            a.recycle();
        } else {
            mentionsEnabled = false;
        }
    }

    /**
     * Records what a single edit changed: beforeTextChanged catches one-character deletions and
     * onTextChanged catches one-character insertions, while afterTextChanged acts on the result
     * and clears the per-edit state.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        // True when an edit adds or removes more than one character, such as a paste; such edits
        // skip detection.
        private boolean multiChar;
        // Index of the one character removed or inserted; changedChar holds that character and
        // isDelete tells which case applied.
        private int changedIndex;
        private boolean isDelete;
        private char changedChar;
        private int delta;

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            if (!shouldHandle(text, start, count)) {
                return;
            }
            delta = after - count;
            try {
                // A one-character removal is read before it leaves the text: deleting index 7
                // gives start 7, count 1, after 0, so delta is -1 and changedIndex is 7.
                if (delta == -1) {
                    isDelete = true;
                    changedIndex = start + count - 1;
                    changedChar = text.charAt(changedIndex);
                } else if (delta < -1) {
                    multiChar = true;
                }
            } catch (IndexOutOfBoundsException e) {
                String message = "beforeTextChanged() called with: text = [" + text + "], start = [" + start + "], before = [" + count + "], after = [" + after + "]" + e.getMessage();
                CrashlyticsCore.getInstance().logException(new IndexOutOfBoundsException(message));
            }
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (!shouldHandle(text, start, before)) {
                return;
            }
            // Recomputed when beforeTextChanged was skipped: typing the first character into an
            // empty field gives start 0 and count 0 on empty text there, which shouldHandle
            // rejects, so only here does delta become 1.
            if (delta == 0) {
                delta = count - before;
            }
            try {
                // changedIndex is the last inserted character: typing '@' at index 3 gives start
                // 3, before 0, count 1, so index 3, and autocorrecting "hel" to "hell" also counts
                // as one insert, at its last letter.
                if (delta == 1) {
                    isDelete = false;
                    changedIndex = start + count - 1;
                    changedChar = text.charAt(changedIndex);
                } else if (delta > 1) {
                    multiChar = true;
                }
            } catch (IndexOutOfBoundsException e) {
                String message = "onTextChanged() called with: text = [" + text + "], start = [" + start + "], before = [" + before + "], current = [" + count + "]" + e.getMessage();
                CrashlyticsCore.getInstance().logException(new IndexOutOfBoundsException(message));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (detectCallback == null || !mentionsEnabled) {
                return;
            }
            // changedChar starts as '\0' and is only set by single-character edits, so this branch
            // just clears the per-edit state when none has been recorded.
            if (changedChar == '\0') {
                allowDetect = true;
                multiChar = false;
                delta = 0;
                return;
            }

            if (allowDetect && !multiChar) {
                // An edit before the '@' shifts the text, so the tracked mention is dropped and
                // the popup closed.
                if (changedIndex < mentionStart) {
                    reset();
                }

                if (isDelete) {
                    // If the deleted character sat inside a mention span, the rest of that mention
                    // is removed too.
                    handleSelectionSpans(changedIndex, changedIndex, true);
                    if (isTypingMention) {
                        // Deleting a letter shortens the query to end one before the deleted
                        // index; deleting anything else, including the '@' itself, ends the
                        // mention without a span.
                        if (Character.isLetter(changedChar)) {
                            notifyMentionQuery(s, changedIndex - 1);
                        } else {
                            finishMention(null, false, changedIndex);
                        }
                    }
                } else {
                    // An '@' starts a new mention at its index, even while one is being typed;
                    // letters extend the query, and any other character such as a space ends it
                    // without a span.
                    if (changedChar == '@') {
                        mentionStart = changedIndex;
                        isTypingMention = true;
                        detectCallback.onMentionStarted();
                    } else if (!isTypingMention) {
                    } else if (Character.isLetter(changedChar)) {
                        notifyMentionQuery(s, changedIndex);
                    } else {
                        finishMention(null, false, changedIndex);
                    }
                }
            }
            // Cleared after every handled edit, which also restores detection after a programmatic
            // edit turned it off.
            allowDetect = true;
            multiChar = false;
            delta = 0;
        }

        private boolean shouldHandle(CharSequence text, int start, int count) {
            // Rejects edits while detection is off, and rejects the call that reports a
            // zero-length change at index 0 of an empty text.
            return detectCallback != null && mentionsEnabled && (!(start == 0 && count == 0 && text.length() == 0)) && allowDetect;
        }
    };


    /**
     * Ends any mention in progress and closes the popup; used by finishMention and on edits before
     * the '@'.
     */
    public void reset() {
        isTypingMention = false;
        mentionStart = -1;
        mentionEnd = -1;
        lastCount = 0;
        popupWindow.dismiss();
    }

    private void notifyMentionQuery(CharSequence text, int finishIndex) {
        // Includes both ends and the '@': with mentionStart 3 and "@an" typed at 3 to 5,
        // finishIndex 5 gives "@an".
        CharSequence query = text.subSequence(mentionStart, finishIndex + 1);
        detectCallback.onMentionQueryChanged(query);
    }

    private void finishMention(@Nullable User user, boolean isMentionComplete, int end) {
        Editable content = this.getText();
        // The span range is mentionStart up to end exclusive.
        this.mentionEnd = end - 1;
        if (isMentionComplete) {
            try {
                // Throws if the mention range is out of bounds.
                content.subSequence(mentionStart, mentionEnd + 1).toString();
                // user is only dereferenced here, so callers pass null only with isMentionComplete
                // false.
                setMentionSpan(content, mentionStart, mentionEnd + 1, user.id);
            } catch (IndexOutOfBoundsException e) {
                CrashlyticsCore.getInstance().logException(e);
            }
        }
        // Runs whether or not a span was set, so the popup is closed and mentionStart cleared in
        // every case.
        reset();
    }

    private void updatePopup() {
        int adapterCount = this.mentionAdapter.getCount();
        // For more users than maxCount, the popup gets a fixed height and is shown only on
        // entering this state or when hidden; with maxCount 4 the height is 22 + 44 * 4 = 198 dp,
        // and the bottom margin is 4 dp, or 0 when maxCount is 3.
        if (adapterCount > maxCount && (lastCount <= maxCount || !popupWindow.isShowing())) {
            // Large popup
            int height = 22 + 44 * maxCount;
            height = ViewUtils.dpToPx(getResources(), height);
            showPopup(height, this.maxCount == 3 ? 0 : 4);
        } else if (adapterCount > 0 && adapterCount <= this.maxCount && (adapterCount != lastCount || !popupWindow.isShowing())) {
            // Small popup
            int height = ViewUtils.dpToPx(getResources(), 44);
            height *= adapterCount;
            showPopup(height, 0);
        } else if (adapterCount == 0) {
            popupWindow.dismiss();
        }
        // Stored on every call so the next call can tell whether the count changed.
        lastCount = adapterCount;
    }

    private void showPopup(int height, int bottomMarginDp) {
        // getListView returns null until the popup has been shown once, so it is shown first and
        // shown again to apply the new height and margin.
        popupWindow.show();
        ListView listView = popupWindow.getListView();
        setListBottomMargin(bottomMarginDp, listView);
        popupWindow.setHeight(height);
        popupWindow.show();
        // Attached on each show, so a listener set later through setOnListScrollListener takes
        // effect at the next show.
        listView.setOnScrollListener(scrollListener);
    }

    private void setListBottomMargin(int dp, ListView listView) {
        final int px = ViewUtils.dpToPx(getResources(), dp);
        // Edits the list view's existing FrameLayout params in place, changing only the bottom
        // margin.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, px);
    }


    /**
     * Handle the click of the MentionSpan - to place the cursor at the end of the span.
     */

    private void handleSelectionSpans(int selStart, int selEnd, boolean isDelete) {
        // For each span that overlaps the selection, a caret is moved to the span end or, for a
        // delete, the whole span is removed, and a range with one end inside the span is widened
        // to cover it. With "@Ann" spanned at 5 to 8, a caret at 6 moves to 9 and a selection 6 to
        // 12 becomes 5 to 12.
        Editable editable = this.getText();
        MentionEditTextSpan[] spans = editable.getSpans(0, editable.length(), MentionEditTextSpan.class);
        for (MentionEditTextSpan span : spans) {
            if (span.overlaps(editable, selStart, selEnd)) {
                // Lets onSelectionChanged skip the selection change that the setSelection calls
                // below trigger.
                skipSelectionChange = false;
                if (selStart == selEnd) {
                    if (isDelete) {
                        int start = editable.getSpanStart(span);
                        int end = span.getEndIndex(editable);
                        span.removeMention(this);
                    } else {
                        span.moveCursorToEnd(this);
                    }
                } else {
                    int start = editable.getSpanStart(span);
                    int end = editable.getSpanEnd(span);
                    if (selStart > start && selStart <= end) {
                        setSelection(start, selEnd);
                    } else if (selEnd >= start && selEnd <= end) {
                        setSelection(selStart, end);
                    }
                }
            }
        }
    }

    private void setMentionSpan(Editable text, int start, int end, String userId) {
        try {
            // The stored length is end minus start, and exclusive-exclusive bounds keep text typed
            // at either edge out of the span; failures are only logged.
            text.setSpan(new MentionEditTextSpan(userId, end - start, ResourcesCompat.getColor(getResources(), R.color.link_blue, null)),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    public int getMaxCount() { return maxCount; }

    /**
     * Sets the row count at which updatePopup switches to the large popup.
     */
    public void setMaxMentionsDisplayInList(int maxCount) { this.maxCount = maxCount; }

    /**
     * Replaces the list and refreshes the popup's size and visibility; an empty list dismisses it.
     */
    public void setUsers(List<User> users) {
        mentionAdapter.users = users;
        mentionAdapter.notifyDataSetChanged();
        updatePopup();
    }

    /**
     * Appends to the adapter's current list, which must accept additions, then refreshes the
     * popup.
     */
    public final void addUsers(List<User> users) {
        mentionAdapter.users.addAll(users);
        mentionAdapter.notifyDataSetChanged();
        updatePopup();
    }

    public AbsListView.OnScrollListener getOnListScrollListener() {
        return this.scrollListener;
    }

    public void setOnListScrollListener(@Nullable AbsListView.OnScrollListener value) {
        this.scrollListener = value;
    }

    public ListPopupWindow getPopupWindow() {
        return popupWindow;
    }

    public final void mentionUser(User user) {
        int startIndex = 0;
        mentionStart = startIndex;
        insertMention(user);
    }

    /**
     * The third argument is added to startIndex, so it acts as a length: startIndex 3 and endIndex
     * 4 span 3 up to 7.
     */
    public final void addMentionSpan(String userId, int startIndex, int endIndex) {
        Editable content = this.getText();
        setMentionSpan(content, startIndex, endIndex + startIndex, userId);
    }

    /**
     * Replaces the anchor set in setupPopup, so the popup is placed against the given view.
     */
    public void setAnchorView(View view) {
        this.popupWindow.setAnchorView(view);
    }

    /**
     * Mentions are enabled exactly when a callback is set, overriding the XML attribute; passing
     * null turns detection off.
     */
    public void setMentionDetectCallback(@Nullable MentionDetectCallback callback) {
        detectCallback = callback;
        this.mentionsEnabled = detectCallback != null;
    }

    /**
     * @return List - All the @mentions contained in the text.
     */
    public List<Mention> getMentions() {
        // Each Mention carries the span's start and its stored length rather than the span's
        // current extent, with type "USER".
        Editable text = getText();
        MentionEditTextSpan[] spans = text.getSpans(0, text.length(), MentionEditTextSpan.class);
        List<Mention> mentions = new ArrayList<>(spans.length);
        for (MentionEditTextSpan span : spans) {
            int start = text.getSpanStart(span);
            int length = span.mentionLength;
            Mention mention = new Mention(span.userId, start, length, "USER");
            mentions.add(mention);
        }
        return mentions;
    }

    /**
     * Clear all the saved mention values and text for the given key suffix from shared preferences.
     */
    public static void clearSavedState(SharedPreferences prefs, @Nullable String screen) {
        // A null screen suffix leaves preferences untouched; commit writes the removals
        // synchronously.
        if (screen == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("ARG_COMMENT_" + screen);
        editor.remove("ARG_CURSOR_POS_" + screen);
        editor.remove("ARG_MENTION_" + screen);
        editor.remove("ARG_IS_TYPING_MENTION_" + screen);
        editor.remove("ARG_MENTION_START_INDEX_" + screen);
        editor.commit();
    }


    /**
     * Callbacks fired while a mention is being typed.
     */
    public static class MentionDetectCallback {
        // Empty implementations, so a subclass may override only the ones it needs.

        // Fired when an '@' character is typed.
        public void onMentionStarted() { }

        // Fired with the text typed from the '@' on, the '@' included.
        public void onMentionQueryChanged(CharSequence userQuery) { }
    }

}
