/*
 * A single profile-picture slot that switches between an empty add-new state and a filled state
 * bound from a picture JSON object. bind stores the picture's id and flags and shows the loader
 * while the image downloads. Only when the image is ready does it reveal the default checkbox and
 * either the remove or the edit button, chosen by removable. Clicks are forwarded to a
 * ProfilePicListener, and the slot updates its own visibility and checkbox at once without waiting
 * for the listener. reset returns the slot to the empty, enabled state and clears the stored id.
 */
package com.fenroza.app.features.account;

import com.google.gson.JsonObject;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenroza.app.ImageLoadListener;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.FenrozaLoaderView;
import com.makefriends.status.video.R;

public class AddProfilePicView extends FrameLayout {

    private View rootView;
    FenrozaLoaderView loaderView;
    ImageView pictureView, checkboxView, removeButton, editButton, refreshFbButton;
    private ProfilePicListener listener;
    /**
     * Defaults to true. It is read when the image finishes loading and on every picture click, so
     * a change takes effect from then on.
     */
    private boolean removable = true;
    private String pictureId;
    private boolean isFacebookPic;
    private boolean isDefaultPic;
    private boolean isInstaPic;
    private boolean isGooglePic;
    private String profilePictureUrl;

    public AddProfilePicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.profile_pic_view, this);
        loaderView = (FenrozaLoaderView) findViewById(R.id.fenroza_loader_view);
        pictureView = (ImageView) findViewById(R.id.picture);
        checkboxView = (ImageView) findViewById(com.facebook.R.id.checkbox);
        checkboxView.setVisibility(GONE);
        removeButton = (ImageView) findViewById(R.id.imageview_remove_picture);
        removeButton.setVisibility(GONE);
        editButton = (ImageView) findViewById(R.id.imageview_edit_picture);
        editButton.setVisibility(GONE);
        refreshFbButton = (ImageView) findViewById(R.id.imageview_refresh_fb_picture);
        refreshFbButton.setVisibility(GONE);
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public void setListener(ProfilePicListener listener) {
        this.listener = listener;
    }

    public final void bind(JsonObject json) {
        // Every key read here must be present, since getAsJsonPrimitive returns null for a missing
        // key and the following getter then throws a NullPointerException.
        pictureId = json.getAsJsonPrimitive("id").getAsString();
        isFacebookPic = json.getAsJsonPrimitive("is_facebook_dp").getAsBoolean();
        isInstaPic = json.getAsJsonPrimitive("is_insta_dp").getAsBoolean();
        isGooglePic = json.getAsJsonPrimitive("is_google_dp").getAsBoolean();
        isDefaultPic = json.getAsJsonPrimitive("is_default").getAsBoolean();
        profilePictureUrl = json.getAsJsonPrimitive("profile_picture_large").getAsString();

        loaderView.setVisibility(VISIBLE);
        findViewById(R.id.action_add_new).setVisibility(GONE);

        pictureView.setVisibility(View.VISIBLE);
        ImageUtils.loadUrlWithListenerSafe(getContext(), profilePictureUrl, pictureView, new ImageLoadListener() {
            @Override
            public final boolean onResourceReady() {
                // The loader stays visible unless the image loads; a failed load leaves the slot
                // showing only the loader.
                loaderView.setVisibility(GONE);

                checkboxView.setImageResource(isDefaultPic ? R.drawable.checkbox_selected : R.drawable.checkbox_unselected);
                checkboxView.setVisibility(VISIBLE);

                if (removable) {
                    removeButton.setVisibility(VISIBLE);
                    editButton.setVisibility(GONE);
                } else {
                    editButton.setVisibility(VISIBLE);
                    removeButton.setVisibility(GONE);
                }
                refreshFbButton.setVisibility(GONE);
                return false;
            }

            @Override
            public final boolean onLoadFailed() {
                return false;
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Needs both a listener and a bound id. The slot switches to the add-new state
                // right away, not on a server reply.
                if (listener != null && pictureId != null) {
                    listener.onRemovePicture(pictureId);

                    removeButton.setVisibility(GONE);
                    checkboxView.setVisibility(GONE);

                    pictureView.setVisibility(GONE);
                    findViewById(R.id.action_add_new).setVisibility(VISIBLE);
                }
            }
        });

        editButton.setOnClickListener(v -> onEditClicked(v));

        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null && pictureId != null) {
                    // Three cases: removable and not default notifies the listener and flips the
                    // checkbox; removable and default flips it without notifying; not removable
                    // shows a toast and changes nothing.
                    if (!isDefaultPic && removable) {
                        listener.onPictureClicked(pictureId);
                    } else if (!removable) {
                        FenrozaApp.showToast(getContext(), getContext().getString(R.string.must_upload_profile_picture));
                        return;
                    }
                    isDefaultPic = !isDefaultPic;
                    checkboxView.setImageResource(isDefaultPic ? R.drawable.checkbox_selected : R.drawable.checkbox_unselected);
                }
            }
        });

        refreshFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Only acts when the picture's is_facebook_dp flag was true. It clears the image
                // and shows the loader until the next bind.
                if (listener != null && isFacebookPic) {
                    listener.onRefreshFbClicked();

                    pictureView.setImageResource(R.color.transparent);
                    refreshFbButton.setVisibility(GONE);
                    showLoading();

                }
            }
        });

        // Bound slots are disabled; reset enables the slot again.
        setEnabled(false);
    }

    private void onEditClicked(View view) {
        if (listener != null && pictureId != null) {
            listener.onEditPicture(pictureId);
        }
    }

    public final void reset() {
        // With the id cleared, the remove, edit and picture clicks do nothing until the next bind.
        pictureId = null;
        isFacebookPic = false;
        isDefaultPic = false;

        pictureView.setImageResource(R.color.transparent);
        loaderView.setVisibility(GONE);
        checkboxView.setVisibility(GONE);
        removeButton.setVisibility(GONE);

        findViewById(R.id.action_add_new).setVisibility(VISIBLE);

        setEnabled(true);
    }

    public final void showLoading() {
        // Hides the add-new action so the loader shows in its place.
        findViewById(R.id.action_add_new).setVisibility(GONE);
        loaderView.setVisibility(View.VISIBLE);
    }

    public interface ProfilePicListener {
        void onRemovePicture(String pictureId);

        void onRefreshFbClicked();

        void onPictureClicked(String userPictureId);

        void onEditPicture(String pictureId);
    }
}
