/*
 * Shows a dialog with one user's profile photos, which can be paged by arrow buttons or by
 * horizontal flings on the large image. onCreate binds the views, fills the name and location from
 * the user JSON, and starts loadProfilePictures. The asynchronous callback of that fetch replaces
 * profilePictures and calls showCurrentPhoto, which draws the photo at photoIndex and sets which
 * arrows are visible. showNextPhoto and showPreviousPhoto move photoIndex only within the array
 * bounds and redraw. The dialog listens on the app event bus only between onStart and onStop, so a
 * picture-updated event returns to the first photo and refetches only while it is showing.
 */
package com.fenroza.app;

import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.account.EditProfilePicActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class EnlargedProfilePhotoDialog extends Dialog implements GestureDetector.OnGestureListener {

    /**
     * Index into profilePictures of the photo on screen. It starts at 0, only the next and
     * previous methods move it, and they keep it inside the array.
     */
    private int photoIndex;
    private ImageView userPicView;
    private ImageView largePicView;
    private TextView fullNameView;
    private TextView detailsView;

    private ImageView previousButton;
    private ImageView nextButton;

    private JsonObject user;
    /**
     * Starts empty, so showCurrentPhoto and the paging methods do nothing until a fetch succeeds.
     * Each successful load replaces the whole array.
     */
    private JsonArray profilePictures = new JsonArray();
    private LinearLayout infoLayout;

    private String logTag = "EnlargedProfilePhotoPopup";
    GestureDetector gestureDetector;
    private LinearLayout editPictureLayout;

    public EnlargedProfilePhotoDialog(Context context, JsonObject user) {
        super(context);
        this.user = user;
        // The dialog is its own gesture listener, so flings detected here reach onFling and page
        // the photos.
        gestureDetector = new GestureDetector(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            setContentView(R.layout.popup_enlarged_profile);
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
            return;
        }
        // A fully transparent window background, so only the layout's own drawing is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().getAttributes().windowAnimations = R.style.EnlargedProfileDialogAnimation;
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Key downs are always consumed. A back-key release closes the dialog, and any
                // other key release returns false so it is passed on.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                        return true;
                    }
                } else {
                    return true;
                }
                return false;
            }
        });

        userPicView = findViewById(R.id.p_enlarged_profile_userpic);
        largePicView = findViewById(R.id.p_enlarged_profile_userpic_large);
        editPictureLayout = findViewById(R.id.edit_profile_picture_layout);
        fullNameView = findViewById(R.id.p_enlarged_profile_fullname);
        detailsView = findViewById(R.id.p_enlarged_profile_details);
        infoLayout = (LinearLayout) findViewById(R.id.p_enlarged_profile_ll);
        // The edit area is shown only when this user's id is the current user's id. Otherwise it
        // is hidden and the info row is centered.
        if (AppPrefs.isCurrentUserId((user.get("id").getAsString()))) {
            editPictureLayout.setVisibility(View.VISIBLE);
        } else {
            editPictureLayout.setVisibility(View.GONE);
            infoLayout.setGravity(Gravity.CENTER);
        }


        ImageView closeButton = findViewById(R.id.p_enlarged_profile_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        nextButton = (ImageView) findViewById(R.id.p_enlarged_profile_next);
        previousButton = (ImageView) findViewById(R.id.p_enlarged_profile_previous);

        if (nextButton != null) {
            // Both arrows start hidden. They are shown only once the fetched photo count is known.
            nextButton.setVisibility(View.GONE);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNextPhoto();
                }
            });
        }

        editPictureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FenrozaApp.logEvent("Clicked on Edit Profile Picture");
                Intent intent = new Intent(getContext(), EditProfilePicActivity.class);
                getContext().startActivity(intent);
            }
        });

        if (previousButton != null) {
            previousButton.setVisibility(View.GONE);
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPreviousPhoto();
                }
            });
        }

        if (largePicView != null) {
            largePicView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (gestureDetector != null) {
                        gestureDetector.onTouchEvent(event);
                    }
                    // Returning true claims the whole touch stream, so the detector also receives
                    // the move and up events it needs to recognise a fling.
                    return true;
                }
            });
        }

        // The trim removes the extra space when a name part is empty. For example, "Ana" + " " +
        // "" gives "Ana ", which is shown as "Ana".
        String userFullName = user.get("first_name").getAsString() + " " + user.get("last_name").getAsString();
        fullNameView.setText(userFullName.trim());

        String location = user.get("location").getAsString().trim();
        // A blank location hides the details line instead of showing empty text.
        if (TextUtils.isEmpty(location)) {
            detailsView.setVisibility(View.GONE);
        } else {
            detailsView.setText(location);
        }

        loadProfilePictures();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The window animation is applied again on every start, not only when the dialog is
        // created.
        getWindow().setWindowAnimations(R.style.EnlargedProfileDialogAnimation);
        // Paired with the unregister in onStop, so the bus holds this dialog only while it is
        // started.
        FenrozaApp.bus.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FenrozaApp.bus.unregister(this);
    }

    /**
     * Of the gesture callbacks, only onFling acts. The others do nothing and return false.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only x positions are compared. A fling from x=100 to x=300 goes back one photo, 300 to
        // 100 goes forward, and equal x does nothing.
        if (e1.getX() < e2.getX()) {
            // Right swipe
            showPreviousPhoto();
        }

        if (e1.getX() > e2.getX()) {
            // Left swipe
            showNextPhoto();
        }
        return true;
    }


    private void loadProfilePictures() {
        String userId = user.get("id").getAsString();
        // A failed request is ignored, so the dialog keeps whatever photos it already had, or none
        // at all.
        FenrozaApiClient.getApi().getProfilePictures(userId, "VIEW_ORDER", new Callback<ApiResponse>() {
            @Override
            public void failure(RetrofitError arg0) {
            }

            @Override
            public void success(ApiResponse response, Response arg1) {
                if (FenrozaApiClient.isPassResponse(response, arg1)) {
                    JsonObject data = response.getAsJsonObject();


                    profilePictures = data.getAsJsonArray("profile_pictures");
                    // The next arrow is shown early here, and showCurrentPhoto then sets both
                    // arrows from the index.
                    if (profilePictures.size() > 1) {
                        nextButton.setVisibility(View.VISIBLE);
                    }


                    showCurrentPhoto();
                }
            }
        });
    }


    public void showNextPhoto() {
        // An example with 3 photos and photoIndex 2: 3 < 3 is false, so nothing changes. The event
        // is logged only when the index actually moves.
        if (photoIndex + 1 < profilePictures.size()) {
            photoIndex++;
            showCurrentPhoto();
            FenrozaApp.logEvent("Swiped Profile Photos");

        }
    }

    public void showPreviousPhoto() {
        if (photoIndex > 0) {
            photoIndex--;
            showCurrentPhoto();
            FenrozaApp.logEvent("Swiped Profile Photos");
        }
    }

    public void showCurrentPhoto() {

        // Returns without drawing when the list is empty or the index is past the end.
        if (photoIndex >= profilePictures.size()) {
            return;
        }

        JsonObject profilePicture = (JsonObject) profilePictures.get(photoIndex);
        String smallPicUrl = profilePicture.get("profile_picture").getAsString();
        String largePicUrl = profilePicture.get("profile_picture_large").getAsString();

        // Both views fall back to a blank placeholder first, so the previous photo is not left
        // showing while the new URLs load.
        userPicView.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_square);
        largePicView.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_square);

        // For a single photo, index 0 takes this branch and both arrows stay hidden. With 3
        // photos, index 2 takes the last-photo branch and index 1 takes the middle branch.
        if (photoIndex == 0) {
            previousButton.setVisibility(View.GONE);
            if (profilePictures.size() > 1) {
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.GONE);
            }

        } else if (photoIndex + 1 == profilePictures.size()) {
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
        }

        ImageUtils.loadUrlSafe(getContext(), smallPicUrl, userPicView);
        ImageUtils.loadUrlSafe(getContext(), largePicUrl, largePicView);
    }

    @Subscribe
    public void updadteProfilePicEvent(ProfilePictureUpdatedEvent event) {
        // The index goes back to 0 before the refetch, so it is valid for the new list whatever
        // its length.
        photoIndex = 0;
        loadProfilePictures();
    }
}
