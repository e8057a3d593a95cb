/*
 * Shows an attached result or chosen images in a composer, with an editable title the caller reads
 * back through getTitle. It has three modes: a summary in info_container, a single large local
 * image, or a multi-image pager built on MultipleImageView. Each mode method hides the progress
 * bar, switches containers, sets the title, installs a viewer tap handler and calls focusTitle, so
 * the keyboard opens on the title. Remove and pager events go to the ImageActionCallback given to
 * setOnEventListener. setSelectMoreButtonVisibility and setImageUploadFailed use
 * multipleImageView, which only showMultipleImages assigns, so that call has to come first.
 */
package com.fenroza.app.features.mcp;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.JsonElement;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenroza.app.ImageActionCallback;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.ImageViewerAdapter;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.common.activity.ImageViewerActivity;
import com.fenroza.app.custom.widgets.MultipleImageView;
import com.fenroza.app.datamodel.BingImageData;
import com.fenroza.app.datamodel.ImageData;
import com.fenroza.app.datamodel.MCPResultItemData;
import com.makefriends.status.video.R;

import java.util.ArrayList;

public class SelectedSearchResultView extends LinearLayout {
    public EditText titleEditText;
    public MultipleImageView multipleImageView;
    public TextView sourceView;
    public ImageView thumbnailView;
    public View videoIconView;
    public View removeView;
    public ProgressBar progressBar;
    /**
     * Receiver of reset and image events; the built-in remove handler ignores taps while it is
     * null.
     */
    ImageActionCallback eventListener;
    private String tag = "SelectedSearchResultView";

    public SelectedSearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_selected_serch_result, this);

        titleEditText = (EditText) findViewById(R.id.editable_title);

        titleEditText.setCursorVisible(true);
        sourceView = (TextView) findViewById(R.id.textview_mcp_result_source);
        thumbnailView = (ImageView) findViewById(R.id.imageview_mcp_result_thumbnail);
        videoIconView = findViewById(R.id.imageview_mcp_result_video_icon);
        removeView = findViewById(R.id.imageview_mcp_result_remove);
        // Default remove handling: calling setOnRemoveClickListener replaces it, after which this
        // button no longer triggers onReset.
        removeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null)
                    eventListener.onReset();
            }
        });


        progressBar = (ProgressBar) findViewById(com.facebook.R.id.progress_bar);
        ViewUtils.tintProgressBar(context, progressBar);
    }

    /**
     * Returns whether the title was empty before focusing; it then moves the cursor to the end,
     * makes the field focusable by touch and asks the input method to show the keyboard. The mode
     * methods ignore the return value.
     */
    public final boolean focusTitle() {
        boolean titleEmpty = TextUtils.isEmpty(titleEditText.getText());
        titleEditText.requestFocus();
        // Placing the cursor at the end means typing adds to a prefilled title instead of
        // inserting before it.
        titleEditText.setSelection(titleEditText.getText().length());
        titleEditText.setFocusableInTouchMode(true);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(titleEditText, 0);
        return titleEmpty;
    }

    public EditText getEditableView() {
        return titleEditText;
    }

    /**
     * Returns the current text, including user edits, untrimmed.
     */
    public String getTitle() {
        return titleEditText.getText().toString();
    }

    public final void addTitleTextWatcher(TextWatcher watcher) {
        titleEditText.addTextChangedListener(watcher);
    }

    public void setOnRemoveClickListener(OnClickListener onClickListener) {
        removeView.setOnClickListener(onClickListener);
    }


    public final void bindBingImage(final BingImageData image) {
        progressBar.setVisibility(View.GONE);
        // Removes every '#' from the query and then prefixes exactly one, so "#cats #fun" becomes
        // "#cats fun".
        String title = "#" + image.searchQuery.replaceAll("#", "");
        titleEditText.setText(title);
        findViewById(R.id.info_container).setVisibility(View.VISIBLE);
        findViewById(R.id.large_image_container).setVisibility(View.GONE);
        sourceView.setText("bing.com");
        thumbnailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();

                Intent intent = new Intent(context, ImageViewerActivity.class)
                        .putExtra("image_url", image.imageurl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.startActivity(intent, ActivityOptions
                            .makeSceneTransitionAnimation((Activity) context, thumbnailView, "image").toBundle());
                } else {
                    context.startActivity(intent);
                }
            }
        });
        // The same URL feeds both the thumbnail and the viewer opened on tap.
        ImageUtils.loadUrlSafe(getContext(), image.imageurl, thumbnailView);
        videoIconView.setVisibility(View.GONE);
        focusTitle();
    }

    public final void showLargeImage(final Uri uri, String query) {
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.info_container).setVisibility(View.GONE);
        findViewById(R.id.large_image_container).setVisibility(View.VISIBLE);
        final ImageView largeImageView = (ImageView) findViewById(R.id.imageview_mcp_result_large);
        ImageUtils.loadUriPlaceholder(getContext(), uri, largeImageView);
        // In large-image mode the query fills the editable title, because this layout has no
        // separate query label.
        titleEditText.setText(query);
        largeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                Intent intent = new Intent(context, ImageViewerActivity.class)
                        .setData(uri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.startActivity(intent, ActivityOptions
                            .makeSceneTransitionAnimation((Activity) context, largeImageView, "image").toBundle());
                } else {
                    context.startActivity(intent);
                }
            }
        });
        focusTitle();
    }

    /**
     * position is the page shown first, text becomes the title, and disableActionButtons hides the
     * pager's delete and select-more buttons.
     */
    public final void showMultipleImages(ArrayList<ImageData> images, int position, String text, boolean disableActionButtons) {
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.info_container).setVisibility(View.GONE);
        findViewById(R.id.large_multiple_image_container).setVisibility(View.VISIBLE);
        titleEditText.setText(text);
        // Assigned only here; the later setters that touch the pager depend on this assignment.
        multipleImageView = (MultipleImageView) findViewById(R.id.multipleImageView);
        multipleImageView.setMultipleImageViewListener(new MultipleImageView.MultipleImageListener() {
            @Override
            public void onPageSelected(int currentPosition) {


            }

            @Override
            public void onSelectMore(int currentPosition) {
                eventListener.onRemoved(currentPosition);

            }

            @Override
            public void onImageDeleted(int imagePosition) {
                eventListener.onSelected(imagePosition);

            }

            @Override
            public void onImageRemoved(int imagePosition) {

            }

            @Override
            public void onImagesEmpty() {
                // When the pager runs out of images, the listener is asked to reset, just as the
                // remove button does.
                eventListener.onReset();
            }

            @Override
            public void onImageTapped(int currentPosition, ArrayList<ImageData> images) {

                JsonElement images1;
                Gson mapper = new Gson();

                // The list is serialized with Gson and sent as JSON text in a string extra
                // together with the tapped position, so the viewer gets its own copy of the list.
                images1 = new JsonParser().parse(mapper.toJson(images));

                Intent i = new Intent(getContext(), ImageViewerActivity.class);
                i.putExtra("key_multiple_image_list", images1.toString());
                i.putExtra("key_current_multiple_image_position", currentPosition);
                getContext().startActivity(i);
                ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        multipleImageView.setScrollDuration(500);
        multipleImageView.setUsedForFeed(ImageViewerAdapter.KEY_ON_CREATE_POST_NAME);
        multipleImageView.setImages(position, images, null);
        // Passing false leaves the buttons at whatever visibility the pager already gave them,
        // rather than forcing them visible.
        if (disableActionButtons) {
            multipleImageView.deleteButton.setVisibility(View.GONE);
            multipleImageView.selectMoreButton.setVisibility(View.GONE);
        }
        focusTitle();
    }

    public final void bindResultItem(final MCPResultItemData resultItem) {
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.info_container).setVisibility(View.VISIBLE);
        findViewById(R.id.large_image_container).setVisibility(View.GONE);
        // The result's title is only a starting value; getTitle returns whatever the user has
        // edited it into.
        titleEditText.setText(resultItem.title);
        sourceView.setText(resultItem.sourceUrl);
        ImageUtils.loadUrlSafe(getContext(), resultItem.thumbNailSmall, thumbnailView);
        videoIconView.setVisibility(resultItem.isVideo ? View.VISIBLE : View.GONE);
        thumbnailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                Intent intent = new Intent(context, ImageViewerActivity.class)
                        .putExtra("image_url", resultItem.thumbNail);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.startActivity(intent, ActivityOptions
                            .makeSceneTransitionAnimation((Activity) context, thumbnailView, "image").toBundle());
                } else {
                    context.startActivity(intent);
                }
            }
        });
        focusTitle();
    }

    /**
     * Does nothing when the inflated layout has no view with this id.
     */
    public void setTitleLayoutBackground(int resId) {
        View titleLayout = findViewById(R.id.linearlayout_title_layout);
        if (titleLayout != null) {
            titleLayout.setBackgroundResource(resId);
        }
    }

    /**
     * Replaces every existing filter on the title with a single length cap; for example, 50 stops
     * input at 50 characters, and any filters set earlier are dropped.
     */
    public void setTitlemaxLength(int maxLength) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        titleEditText.setFilters(filterArray);
    }

    public void setOnEventListener(ImageActionCallback eventListener) {
        this.eventListener = eventListener;
    }

    public void setSelectMoreButtonVisibility(boolean visible) {
        multipleImageView.setSelectMoreButtonVisibility(visible);
    }


    public void setImageUploadFailed(int selectedImagePos) {
        multipleImageView.setImageUploadFailed(selectedImagePos);
    }
}
