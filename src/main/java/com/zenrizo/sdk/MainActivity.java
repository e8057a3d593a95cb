package com.zenrizo.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrizo.sdk.ui.Container;
import com.fenroza.app.BaseActivity2;
import com.fenroza.app.GifItem;
import com.fenroza.app.SdkResources;

/**
 * Hosts the Container inside a popup placed where the soft keyboard sits. Tapping a GIF there
 * opens GIFActivity, and coming back reopens the keyboard.
 */
public class MainActivity extends BaseActivity2 implements Container.ContentListener {

    private ImageView mEmojiButton;
    private EditText mEditText, mSearchBarEditText;
    private PopupWindow popupWindow;
    private View rootView;
    private int keyBoardHeight = 0;
    private ImageButton mBackSpaceImageButton, mClearSearchImageButton;
    private LinearLayout mSearchLayout;
    private Container mZenrizoContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkResources.layout.activity_main);
        rootView = findViewById(SdkResources.id.root_view);
        mEmojiButton = (ImageView) findViewById(SdkResources.id.emoji_btn);
        mEditText = (EditText) findViewById(SdkResources.id.emojicon_edit_text);
        mBackSpaceImageButton = (ImageButton) findViewById(SdkResources.id.BACk_SPACE_IMAGE_BUTTON);
        mClearSearchImageButton = (ImageButton) findViewById(SdkResources.id.CLEAR_SEARCH_IMAGE_BUTTON);
        mSearchLayout = (LinearLayout) findViewById(SdkResources.id.search_layout);
        // Registers the layout listener that measures keyBoardHeight. Until a measurement above
        // 100 px arrives, keyBoardHeight stays 0.
        setSizeForSoftKeyboard();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mEditText.requestFocus();

        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customView = inflater.inflate(SdkResources.layout.popup, null);
        popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mEmojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!popupWindow.isShowing()) {
                    Toast toast = Toast.makeText(MainActivity.this, "Please click on a GIF", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // The height is passed again on every open because the first initData() ran
                    // before any layout pass, while keyBoardHeight was still 0.
                    mZenrizoContainer.setKeyboardHeight(keyBoardHeight);
                    mZenrizoContainer.setRandomCategory(true);
                    mZenrizoContainer.initData();
                    popupWindow.showAtLocation(mEmojiButton, Gravity.BOTTOM, 0, 0);
                } else {
                    mSearchBarEditText.setText("");
                    mZenrizoContainer.setRandomCategory(true);
                    mZenrizoContainer.setSearchKeyword("");
                    mSearchLayout.setVisibility(View.GONE);
                    popupWindow.dismiss();
                }
            }
        });
        // The emoji click handler reads this field on click, after onCreate has returned, so it is
        // already set by then.
        mZenrizoContainer = (Container) customView.findViewById(SdkResources.id.zenrizoUISDK);
        mZenrizoContainer.setKeyboardHeight(keyBoardHeight);
        mZenrizoContainer.initData();
        // The search bar is in the activity layout, not in the popup.
        mSearchBarEditText = (EditText) findViewById(SdkResources.id.SEARCH_BAR_EDIT_TEXT);
        mSearchBarEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        mSearchBarEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. An empty query is still consumed (returns
                // true) but changes nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (v.getText().toString().length() > 0) {
                        mZenrizoContainer.setKeyword(v.getText().toString(), v.getText().toString());
                        mZenrizoContainer.setSearchKeyword(v.getText().toString());
                        mZenrizoContainer.clearCategorySelection();
                        mZenrizoContainer.setKeyboardHeight(keyBoardHeight);
                        popupWindow.showAtLocation(mEmojiButton, Gravity.BOTTOM, 0, 0);
                    }
                    return true;
                }
                return false;
            }
        });

        mClearSearchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchBarEditText.setText("");
                mZenrizoContainer.setSearchKeyword("");
                mSearchBarEditText.requestFocus();
            }
        });

        mBackSpaceImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchBarEditText.setText("");
                mZenrizoContainer.setSearchKeyword("");
                mSearchLayout.setVisibility(View.GONE);
                mEditText.requestFocus();
                mZenrizoContainer.setKeyboardHeight(keyBoardHeight);
                mZenrizoContainer.initData();
                popupWindow.showAtLocation(mEmojiButton, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Container callback for a chosen GIF. getMedia(), getImages() and getOriginal() must all be
     * non-null, or this throws. Request code 1 is checked in onActivityResult.
     */
    @Override
    public void getURL(GifItem gifItem) {
        Intent intent = new Intent(MainActivity.this, GIFActivity.class);
        intent.putExtra("gif", gifItem.getUrl());
        intent.putExtra("gifFull", gifItem.getMedia().getImages().getOriginal().getUrl());
        startActivityForResult(intent, 1);
    }

    @Override
    public void toggleSearchView(boolean show) {
        if (show) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            mSearchLayout.setVisibility(View.VISIBLE);
            mSearchBarEditText.requestFocus();
        } else {

            mSearchBarEditText.setText("");
            mZenrizoContainer.setSearchKeyword("");
            mSearchLayout.setVisibility(View.GONE);
            mEditText.requestFocus();
            mZenrizoContainer.setKeyboardHeight(keyBoardHeight);
            popupWindow.showAtLocation(mEmojiButton, Gravity.BOTTOM, 0, 0);
        }
    }

    private void setPopupWindowSize(int width, int height) {
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
    }

    public void setSizeForSoftKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Keyboard height is the hidden part of the screen, less the status bar.
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = getUsableScreenHeight();
                // Example: usable height 1920, visible frame 1100, status bar 63 gives 1920 - 1100
                // - 63 = 757.
                int heightDifference = screenHeight
                        - (r.bottom - r.top);
                int resourceId = getResources()
                        .getIdentifier("status_bar_height",
                                "dimen", "android");
                // getIdentifier returns 0 when the resource does not exist, and then nothing is
                // subtracted.
                if (resourceId > 0) {
                    heightDifference -= getResources()
                            .getDimensionPixelSize(resourceId);
                }
                // Differences of 100 px or less are treated as no keyboard. The last real height
                // is kept, so closing the keyboard never shrinks the popup to 0.
                if (heightDifference > 100) {
                    keyBoardHeight = heightDifference;
                    setPopupWindowSize(WindowManager.LayoutParams.MATCH_PARENT, keyBoardHeight);
                }
            }
        });
    }

    /**
     * On API 17 and later this uses the display metrics height. Earlier versions fall back to the
     * height of the root view.
     */
    private int getUsableScreenHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);

            return metrics.heightPixels;
        } else {
            return rootView.getRootView().getHeight();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used in getURL. resultCode is ignored, so the keyboard reopens
        // however GIFActivity ended.
        if (requestCode == 1) {
            mEditText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }
}
