/*
 * Card that shows the signed-in user's hometown, workplace and college, loaded from the
 * user-details API. The constructor inflates the card hidden, binds its rows and the edit button,
 * and starts the request at once. The success callback fills each row, caches any names it finds
 * in AppPrefs, and only then makes the card visible. A missing field becomes a colored prompt that
 * opens GetCollegeWorkHometownActivity focused on that field. A DataLoadListener set through
 * setDataLoadListener is told of each success callback.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.features.account.GetCollegeWorkHometownActivity;
import com.fenroza.app.features.userprofile.UserProfileInterestFragment;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class CommonThingsView extends LinearLayout {

    TextView hometownText, workplaceText, collegeText;
    LinearLayout hometownLayout, workplaceLayout, collegeLayout;
    View.OnClickListener editClickListener;
    /**
     * Called on every success callback, before the response is checked. It may be null.
     */
    UserProfileInterestFragment.DataLoadListener dataLoadListener;
    TextView editButton;
    /**
     * Read once from AppPrefs in the constructor. Every request asks about this user.
     */
    String userId;
    View rootView;

    public CommonThingsView(Context context) {
        super(context);
        userId = AppPrefs.getUserId();
        LayoutInflater.from(context).inflate(R.layout.about_user_view, this);

        rootView = findViewById(R.id.root_view);
        // The card stays hidden until a passing response fills the rows. A failed or rejected
        // request leaves it invisible.
        rootView.setVisibility(View.GONE);

        TextView cardHeaderText = (TextView) findViewById(R.id.card_header_text);
        cardHeaderText.setTypeface(cardHeaderText.getTypeface(), Typeface.BOLD);
        hometownLayout = (LinearLayout) findViewById(R.id.ll_common_things_hometown);
        hometownText = (TextView) findViewById(R.id.tv_common_things_hometown);
        workplaceLayout = (LinearLayout) findViewById(R.id.ll_common_things_workplace);
        workplaceText = (TextView) findViewById(R.id.tv_common_things_workplace);
        collegeLayout = (LinearLayout) findViewById(R.id.ll_common_things_college);
        collegeText = (TextView) findViewById(R.id.tv_common_things_college);
        editButton = (TextView) findViewById(R.id.edit);

        // The edit button opens the editor with no focus-field or view-type extras. The per-row
        // prompts below do pass them.
        editClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GetCollegeWorkHometownActivity.class);
                context.startActivity(intent);
            }
        };
        this.editButton.setOnClickListener(editClickListener);
        getCommonThings();
    }

    /**
     * Fetches the user details asynchronously. All view updates happen in the success callback,
     * and failures change nothing.
     */
    public void getCommonThings() {
        FenrozaApiClient.getApi().getUserDetails(userId, new Callback() {
            @Override
            public void success(Object reply, Response response) {
                ApiResponse apiResponse = (ApiResponse) reply;
                // This fires before the pass check, so the listener also hears about replies that
                // are then rejected.
                if (dataLoadListener != null) {
                    dataLoadListener.onDataLoaded();
                }
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonObject usersJson = apiResponse.getAsJsonObject();
                    // Expects the reply to hold a users array with at least one object. Only the
                    // first object is read.
                    JsonObject userJson = usersJson.get("users").getAsJsonArray().get(0).getAsJsonObject();
                    String hometownName = null, workPlaceName = null, clgName = null, designation = null;
                    if (userJson.has("hometown")) {
                        JsonObject hometown = userJson.getAsJsonObject("hometown");
                        if (hometown.has("name")) {
                            hometownName = hometown.getAsJsonPrimitive("name").getAsString();
                            // commit writes the name synchronously. When a field has no name, the
                            // value cached earlier under that key stays untouched.
                            AppPrefs.editor.putString("HOME_TOWN_NAME", hometownName).commit();
                        }
                    }
                    if (userJson.has("workplace")) {
                        JsonObject place = userJson.getAsJsonObject("workplace");
                        if (place.has("name")) {
                            workPlaceName = place.getAsJsonPrimitive("name").getAsString();
                            AppPrefs.editor.putString("WORK_PLACE_NAME", workPlaceName).commit();
                        }
                    }
                    if (userJson.has("education")) {
                        JsonObject clg = userJson.getAsJsonObject("education");
                        if (clg.has("name")) {
                            clgName = clg.getAsJsonPrimitive("name").getAsString();
                            AppPrefs.editor.putString("college_name", clgName).commit();
                        }
                    }
                    if (userJson.has("designation")) {
                        // The designation is used only to extend the workplace line.
                        designation = userJson.getAsJsonPrimitive("designation").getAsString();
                    }

                    String hometownTextValue;
                    // A known value renders as a prefix plus the name in a dark font tag. A
                    // missing value renders as an uppercase prompt in a highlight color, and only
                    // in that case does the row get a click listener.
                    if (hometownName != null) {
                        hometownTextValue = "from " + "<font color=\"#4a434e\" size=\"14\">" + hometownName + "</font>";
                    } else {
                        hometownTextValue = "<font color = \"#00b7d8\" size=\"14\">ADD YOUR HOMETOWN</font>";
                        hometownText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), GetCollegeWorkHometownActivity.class);
                                // The focus field goes both into the activity's static field and
                                // into an extra under keyFocusField, along with VIEW_EDIT as the
                                // view type.
                                GetCollegeWorkHometownActivity.argFocusField = "HOMETOWN";
                                intent.putExtra("ARG_VIEW_TYPE", "VIEW_EDIT");
                                intent.putExtra(GetCollegeWorkHometownActivity.keyFocusField, GetCollegeWorkHometownActivity.argFocusField);

                                getContext().startActivity(intent);
                            }
                        });
                    }
                    String workPlaceTextValue;
                    if (workPlaceName != null) {
                        workPlaceTextValue = "works at " + "<font color=\"#4a434e\" size=\"14\">" + workPlaceName + "</font>";
                        // With a non-empty designation the line reads "works as X at Y". With no
                        // designation, or an empty one, it reads "works at Y".
                        if (designation != null && !designation.isEmpty()) {
                            workPlaceTextValue = "works as " + "<font color=\"#4a434e\" size=\"14\">" + designation + "</font>" + " at " + "<font color=\"#4a434e\" size=\"14\">" + workPlaceName + "</font>";
                        }
                    } else {
                        workPlaceTextValue = "<font color = \"#00b7d8\" size=\"14\">ADD YOUR WORKPLACE</font>";
                        workplaceText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), GetCollegeWorkHometownActivity.class);
                                GetCollegeWorkHometownActivity.argFocusField = "WORKPLACE";
                                intent.putExtra("ARG_VIEW_TYPE", "VIEW_EDIT");
                                intent.putExtra(GetCollegeWorkHometownActivity.keyFocusField, GetCollegeWorkHometownActivity.argFocusField);

                                getContext().startActivity(intent);
                            }
                        });
                    }
                    String clgTextValue;
                    if (clgName != null) {
                        clgTextValue = "studied at " + "<font color=\"#4a434e\" size=\"14\">" + clgName + "</font>";
                    } else {
                        clgTextValue = "<font color = \"#00b7d8\" size=\"14\">ADD YOUR COLLEGE</font>";
                        collegeText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), GetCollegeWorkHometownActivity.class);
                                GetCollegeWorkHometownActivity.argFocusField = "COLLEGE";
                                intent.putExtra("ARG_VIEW_TYPE", "VIEW_EDIT");
                                intent.putExtra(GetCollegeWorkHometownActivity.keyFocusField, GetCollegeWorkHometownActivity.argFocusField);

                                getContext().startActivity(intent);
                            }
                        });
                    }

                    // The markup becomes styled text only after all three strings are built. The
                    // card is then made visible in the same pass.
                    hometownText.setText(TextFormatter.fromHtml(hometownTextValue));
                    workplaceText.setText(TextFormatter.fromHtml(workPlaceTextValue));
                    collegeText.setText(TextFormatter.fromHtml(clgTextValue));
                    rootView.setVisibility(View.VISIBLE);
                }
            }

            // On failure the card keeps its visibility and the listener is not called.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }


    /**
     * Replaces any earlier listener. Passing null stops the notifications.
     */
    public void setDataLoadListener(UserProfileInterestFragment.DataLoadListener listener) {
        this.dataLoadListener = listener;
    }
}
