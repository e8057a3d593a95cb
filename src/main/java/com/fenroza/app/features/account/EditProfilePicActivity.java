/*
 * Lets the user manage profile pictures shown in four slots: set which one is the default, add,
 * replace or remove pictures, and switch whether profile pictures are private. The server's
 * picture list, held in profilePictures, is the shared state. Most edits change it locally, redraw
 * the slots through showProfilePictures and send the request. On success the server's list
 * replaces the local one and storeDefaultPicture keeps the saved default URL in step. Adding or
 * replacing runs picker, then cropper, then upload, chained through onActivityResult, and
 * pendingPicId carries a replacement across those steps. A failed set-default or remove request
 * falls back to reloading the list from the server.
 */
package com.fenroza.app.features.account;

import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.crashlytics.android.core.CrashlyticsCore;
import com.fenroza.app.MainActivity;
import com.fenroza.app.ProfilePictureUpdatedEvent;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.NetworkStateListener;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ImagePickerUtils;
import com.fenroza.app.common.activity.ImageCropperActivity;
import com.fenroza.app.custom.widgets.Switch;
import android.support.v4.app.ActivityCompat;
import com.fenroza.app.ApiResponse;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as the click listener for the done and dismiss buttons and for slots 2 to 4. Slot 1 gets
 * no click listener and is driven only through ProfilePicListener callbacks.
 */
public class EditProfilePicActivity extends MainActivity implements View.OnClickListener {

    private static final String TAG = "EditProfilePicActivity";
    Switch photoPrivacySwitch;
    private AddProfilePicView profilePic1;
    private AddProfilePicView profilePic2;
    private AddProfilePicView profilePic3;
    private AddProfilePicView profilePic4;

    /**
     * Each entry is read here through its id, is_default and profile_picture members, and its
     * index decides which slot shows it. It starts empty, and each successful response replaces
     * the whole array rather than merging into it.
     */
    JsonArray profilePictures = new JsonArray();
    /**
     * Id of the picture being replaced. While it is non-null, the next cropped upload counts as a
     * replacement: its spinner shows on slot 1 and the old picture is deleted afterwards. It is
     * cleared when that delete succeeds or when picking or cropping is cancelled.
     */
    String pendingPicId = null;

    /**
     * Wires the screen, then starts two independent requests: the picture list and the user's
     * details for the privacy switch. Their replies can arrive in either order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_pic);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findViewById(R.id.action_done).setOnClickListener(this);
        findViewById(R.id.dismis_action).setOnClickListener(this);
        profilePic1 = (AddProfilePicView) findViewById(R.id.profile_pic1);
        profilePic2 = (AddProfilePicView) findViewById(R.id.profile_pic2);
        profilePic3 = (AddProfilePicView) findViewById(R.id.profile_pic3);
        profilePic4 = (AddProfilePicView) findViewById(R.id.profile_pic4);

        profilePic2.setOnClickListener(this);
        profilePic3.setOnClickListener(this);
        profilePic4.setOnClickListener(this);

        // One listener is shared by all four slots. Each callback receives the picture id it
        // concerns, so it never needs to know which slot fired.
        AddProfilePicView.ProfilePicListener nativeListener = new AddProfilePicView.ProfilePicListener() {

            @Override
            public void onEditPicture(String picId) {
                // Stored before the picker opens, so the cropped upload that follows is handled in
                // onActivityResult as a replacement of this picture rather than an extra one.
                pendingPicId = picId;
                ImagePickerUtils.launchImagePicker(EditProfilePicActivity.this);
            }

            // Marks exactly one picture as default in the local list and redraws before the
            // request is sent. On success the server's list replaces the local one and the stored
            // default URL is refreshed. On failure the list is reloaded from the server.
            @Override
            public void onPictureClicked(final String picId) {
                // Example: with ids a, b and c and a click on b, the loop leaves b true and a and
                // c false, so the redraw shows the new default before the server answers.
                for (int i = 0; i < profilePictures.size(); i++) {
                    JsonObject o = (JsonObject) profilePictures.get(i);
                    if (o.get("id").getAsString().equals(picId)) {
                        o.addProperty("is_default", true);
                    } else {
                        o.addProperty("is_default", false);
                    }
                }
                showProfilePictures();
                FenrozaApiClient.getApi().setDefaultProfilePic(picId, new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                            FenrozaApp.showToast(getApplicationContext(), getString(R.string.profile_picture_updated));
                            JsonObject o = apiResponse.getAsJsonObject();
                            profilePictures = o.getAsJsonArray("profile_pictures");
                            showProfilePictures();
                            storeDefaultPicture();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        loadProfilePictures();
                    }
                });
            }

            // Removes the picture locally first so its slot empties at once. The server's reply
            // then replaces the list, or on failure the list is reloaded from the server.
            @Override
            public void onRemovePicture(final String picId) {

                for (int i = 0; i < profilePictures.size(); i++) {
                    if (((JsonObject) profilePictures.get(i)).get("id").getAsString().equals(picId)) {
                        profilePictures.remove(i);
                    }
                }
                showProfilePictures();
                FenrozaApiClient.getApi().removeProfilePic(picId, new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                            FenrozaApp.showToast(getApplicationContext(), getString(R.string.photo_removed));
                            JsonObject o = apiResponse.getAsJsonObject();
                            profilePictures = o.getAsJsonArray("profile_pictures");
                            showProfilePictures();
                            storeDefaultPicture();

                            // Clears any replacement still pending, so a later cropped upload is
                            // added as a new picture instead of deleting an id again.
                            pendingPicId = null;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        loadProfilePictures();
                    }
                });
            }

            @Override
            public void onRefreshFbClicked() {
                new NetworkStateListener(getApplicationContext());
            }
        };
        profilePic1.setListener(nativeListener);
        profilePic2.setListener(nativeListener);
        profilePic3.setListener(nativeListener);
        profilePic4.setListener(nativeListener);

        profilePic1.setEnabled(false);
        profilePic2.setEnabled(false);
        profilePic3.setEnabled(false);
        profilePic4.setEnabled(false);

        AppPrefs.getPreferences().getString("gender", "");
        photoPrivacySwitch = (Switch) findViewById(R.id.photo_privacy_switch);
        // This reply fills the slots. The user-details request below runs alongside it and only
        // feeds the privacy switch.
        loadProfilePictures();
        FenrozaApiClient.getApi().getUserDetails(AppPrefs.getUserId(), new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject jsonObject = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray userAr = jsonObject.getAsJsonArray("users");
                    // The request is made for AppPrefs.getUserId(), and the first entry of users
                    // is taken as that user's record.
                    JsonObject o = userAr.get(0).getAsJsonObject();
                    // The switch shows visibility, so it is the inverse of is_profile_pic_private:
                    // a private picture leaves it off and a public one turns it on.
                    if (o.get("is_profile_pic_private").getAsBoolean()) {
                        photoPrivacySwitch.setChecked(false);
                    } else {
                        photoPrivacySwitch.setChecked(true);
                    }
                    // The listener is attached only after the initial setChecked, so showing the
                    // stored state sends nothing back to the server.
                    photoPrivacySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // Checked means visible, so the privacy value sent is OFF. Unchecked
                            // sends ON.
                            if (isChecked) {
                                sendOnOff("OFF");
                            } else {
                                sendOnOff("ON");
                            }
                        }

                        private void sendOnOff(String value) {
                            // The reply is not read in either case, so neither outcome changes the
                            // switch or the picture list.
                            FenrozaApiClient.getApi().setProfilePicPrivate(value, new Callback<ApiResponse>() {
                                @Override
                                public void success(ApiResponse apiResponse, Response response) { }

                                @Override
                                public void failure(RetrofitError error) {
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

    }


    /**
     * Drives the add and replace pipeline: a picked image goes to the cropper, and a cropped image
     * is encoded and uploaded.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 71: image picked, 73: image cropped
            if (requestCode == 71) {
                Intent intent = new Intent(EditProfilePicActivity.this, ImageCropperActivity.class);
                Uri imageUri = ImagePickerUtils.getImageUriFromResult(this, data);
                intent.setData(imageUri);
                // Locks the crop to a fixed aspect ratio. Equal ar_x and ar_y of 320 give a
                // square.
                intent.putExtra("ar_fixed", true);
                intent.putExtra("ar_x", 320);
                intent.putExtra("ar_y", 320);
                startActivityForResult(intent, 73);
            } else if (requestCode == 73) {
                Uri imageUri = ImagePickerUtils.getImageUriFromResult(this, data);
                // bitmapToBase64 returns the encoded image that uploadProfilePic is given. A null
                // result means encoding failed, so only the error toast and log event follow and
                // no request is sent.
                String path = ImagePickerUtils.bitmapToBase64(this, imageUri);

                if (path == null) {
                    Toast.makeText(getApplicationContext(), R.string.photo_upload_error_msg, Toast.LENGTH_SHORT).show();
                    FenrozaApp.logEvent("Profile Picture update failed");
                } else {
                    // An OutOfMemoryError or any other exception thrown while starting the upload
                    // is logged to Crashlytics and swallowed. The screen stays open, and no toast
                    // is shown.
                    try {
                        // Chooses the slot that shows the spinner. A replacement uses slot 1.
                        // Otherwise the spinner goes on the next free slot: with two pictures it
                        // lands on slot 3, index 2. With zero or four pictures and no replacement,
                        // no spinner is shown.
                        if (pendingPicId != null) {
                            profilePic1.showLoading();
                        } else if (profilePictures.size() == 1) {
                            profilePic2.showLoading();
                        } else if (profilePictures.size() == 2) {
                            profilePic3.showLoading();
                        } else if (profilePictures.size() == 3) {
                            profilePic4.showLoading();
                        }

                        FenrozaApiClient.getApi().uploadProfilePic(path, false,
                                new retrofit.Callback<ApiResponse>() {
                                    @Override
                                    public void success(ApiResponse apiResponse, Response response) {
                                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                            FenrozaApp.logEvent("Profile Picture updated succesfully");
                                            FenrozaApp.showToast(getApplicationContext(), getString(R.string.photo_upload_successfully));
                                            JsonObject o = apiResponse.getAsJsonObject();
                                            // For a replacement, this list is taken as still
                                            // holding the old picture, which is stripped from it
                                            // by id further down.
                                            profilePictures = o.getAsJsonArray("profile_pictures");
                                            // If the screen is closing, no slots are redrawn. The
                                            // old picture is still deleted on the server with its
                                            // result ignored, and the method returns before
                                            // storeDefaultPicture.
                                            if (isFinishing()) {
                                                if (pendingPicId != null) {
                                                    FenrozaApiClient.getApi().removeProfilePic(pendingPicId, new retrofit.Callback<ApiResponse>() {
                                                        @Override
                                                        public void success(ApiResponse apiResponse, Response response) {
                                                        }

                                                        @Override
                                                        public void failure(RetrofitError error) {
                                                        }
                                                    });
                                                }
                                                return;
                                            }

                                            if (pendingPicId != null) {

                                                // the replaced picture is removed after the new one is uploaded
                                                String picId = pendingPicId;
                                                for (int i = 0; i < profilePictures.size(); i++) {
                                                    if (((JsonObject) profilePictures.get(i)).get("id").getAsString().equals(picId)) {
                                                        profilePictures.remove(i);
                                                    }
                                                }
                                                // The redraw comes before the delete request, so the
                                                // old picture vanishes at once. The removal toast is
                                                // shown before the server confirms it.
                                                showProfilePictures();
                                                FenrozaApp.showToast(getApplicationContext(), getString(R.string.photo_removed));
                                                FenrozaApiClient.getApi().removeProfilePic(picId, new retrofit.Callback<ApiResponse>() {
                                                    @Override
                                                    public void success(ApiResponse apiResponse, Response response) {
                                                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                                            JsonObject o = apiResponse.getAsJsonObject();
                                                            // The delete reply's list supersedes the locally
                                                            // pruned one, and storeDefaultPicture then saves
                                                            // whichever picture the server now flags as default.
                                                            profilePictures = o.getAsJsonArray("profile_pictures");
                                                            showProfilePictures();
                                                            storeDefaultPicture();

                                                            pendingPicId = null;
                                                        }
                                                    }

                                                    // On failure pendingPicId stays set, so the next
                                                    // cropped upload is again treated as replacing this
                                                    // id.
                                                    @Override
                                                    public void failure(RetrofitError error) {
                                                    }
                                                });
                                            } else {
                                                showProfilePictures();
                                            }
                                            // Runs in both branches with the upload's list, before
                                            // any delete reply arrives. A successful delete calls
                                            // it again with the newer list.
                                            storeDefaultPicture();
                                        }
                                    }

                                    @Override
                                    public void failure(retrofit.RetrofitError error) {
                                        FenrozaApp.logEvent("Profile Picture update failed");
                                        Toast.makeText(getApplicationContext(), R.string.photo_upload_error_msg, Toast.LENGTH_SHORT).show();
                                        // Redraws from the unchanged list, so the slots show what
                                        // they held before the upload.
                                        showProfilePictures();
                                    }
                                });
                    } catch (OutOfMemoryError e) {
                        CrashlyticsCore.getInstance().logException(e);
                        e.printStackTrace();
                    } catch (Exception e) {
                        CrashlyticsCore.getInstance().logException(e);
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 71 || requestCode == 73) {
            pendingPicId = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK in the same way as the done and dismiss buttons, so the caller
        // sees every exit alike.
        finishWithResult();
        super.onBackPressed();
    }


    /**
     * Fetches the picture list in "EDIT_ORDER", redraws the slots and updates the stored default
     * picture URL. Called on create and on every ProfilePictureUpdatedEvent.
     */
    private void loadProfilePictures() {
        FenrozaApiClient.getApi().getProfilePictures(AppPrefs.getUserId(), "EDIT_ORDER",
                new retrofit.Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                            JsonObject data = apiResponse.getAsJsonObject();
                            profilePictures = data.getAsJsonArray("profile_pictures");
                            showProfilePictures();
                            storeDefaultPicture();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                }
        );
    }

    /**
     * Maps list indexes 0 to 3 onto slots 1 to 4. Filled indexes are bound, and slots 2 to 4 past
     * the end are reset. Slot 1 cannot be removed while it holds the only picture: a one-item list
     * binds slot 1 as unremovable and resets the other three. An empty list leaves slot 1 as it
     * was, and entries past the fourth are not shown.
     */
    final void showProfilePictures() {
        // Gson's getAsJsonArray yields null when a reply lacks profile_pictures. In that case this
        // guard skips the redraw.
        if (profilePictures == null) {
            return;
        }
        if (profilePictures.size() > 0) {
            if (profilePictures.size() == 1) {
                profilePic1.setRemovable(false);
            } else {
                profilePic1.setRemovable(true);
            }
            JsonObject o = (JsonObject) profilePictures.get(0);
            profilePic1.bind(o);
        }
        if (profilePictures.size() > 1) {
            JsonObject o = (JsonObject) profilePictures.get(1);
            profilePic2.bind(o);
        } else {
            profilePic2.reset();
        }

        if (profilePictures.size() > 2) {
            JsonObject o = (JsonObject) profilePictures.get(2);
            profilePic3.bind(o);
        } else {
            profilePic3.reset();
        }

        if (profilePictures.size() > 3) {
            JsonObject o = (JsonObject) profilePictures.get(3);
            profilePic4.bind(o);
        } else {
            profilePic4.reset();
        }
    }

    /**
     * Stores the URL of the picture flagged is_default; downloadProfilePicture fetches it only when
     * it is new, as the fetch's ProfilePictureUpdatedEvent brings this screen back here. If none is
     * flagged, both stored picture keys are cleared. If several are flagged, the last one wins.
     */
    public final void storeDefaultPicture() {
        boolean hasDefault = false;
        for (int i = 0; i < profilePictures.size(); i++) {
            JsonObject o = (JsonObject) profilePictures.get(i);
            if (o.get("is_default").getAsBoolean()) {
                hasDefault = true;
                String url = o.get("profile_picture").getAsString();
                AppPrefs.downloadProfilePicture(url);
            }
        }
        if (!hasDefault) {
            AppPrefs.editor.putString("profile_picture", "");
            AppPrefs.editor.putString("KEY_PROFILE_PICTURE_LOCAL_PATH", "");
            AppPrefs.editor.commit();
        }
    }

    @Subscribe
    public void onProfilePicUpdated(ProfilePictureUpdatedEvent event) {
        loadProfilePictures();
    }

    /**
     * Returns an empty OK intent, then closes with no exit animation.
     */
    private void finishWithResult() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_done:
            case R.id.dismis_action:
                finishWithResult();
                break;
            case R.id.profile_pic2:
            case R.id.profile_pic3:
            case R.id.profile_pic4:

                // Without camera permission, the tap only requests it and the picker is not opened
                // this time. The add attempt is logged either way.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 8);
                } else {
                    ImagePickerUtils.launchImagePicker(this);
                }
                FenrozaApp.logEvent("Clicked Add Profile Picture");
                break;
        }
    }
}
