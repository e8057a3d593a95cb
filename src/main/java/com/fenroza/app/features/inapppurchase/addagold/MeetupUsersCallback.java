/*
 * Retrofit callback that fills a PremiumGroupDialog with meetup attendees. On success it puts a
 * fresh OnlineUserViewFactory on the dialog and adds one view per attendee, from the first seven
 * entries of the "users" array, to the dialog's overlapping layout. The current user gets no view.
 * Each view opens ProfileActivity for its user. If "total_users" is present, the count is shown,
 * lowered by one when the current user was among those seven. It writes the dialog's
 * package-private fields directly, and a failed request leaves the dialog untouched.
 */
package com.fenroza.app.features.inapppurchase.addagold;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Intent;
import android.view.View;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.OnlineUserViewFactory;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class MeetupUsersCallback implements Callback {
    final PremiumGroupDialog dialog;

    public MeetupUsersCallback(PremiumGroupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void failure(RetrofitError e) {
    }

    @Override
    public final void success(Object o, Response response) {
        // The response body is expected to be an ApiResponse; any other type fails this cast.
        ApiResponse result = (ApiResponse) o;

        dialog.adapter = new OnlineUserViewFactory();
        dialog.adapter.showBorder = true;
        dialog.adapter.layoutRes = R.layout.paid_group_user_view;
        // Starts empty, so a response without "users" adds no views.
        JsonArray all_users = new JsonArray();
        JsonObject response_object = result.getAsJsonObject();
        if (response_object.has("users")) {
            all_users.addAll(response_object.get("users").getAsJsonArray());
        }
        boolean skip_current_user = false;

        // Show up to seven attendees, leaving out the current user.
        for (int i = 0; i < 7; i++) {
            if (i < all_users.size()) {
                final User user = new User(all_users.get(i).getAsJsonObject());
                // Compares with the stored user id; a match adds no view but is remembered for the
                // count below.
                if (!user.id.equals(AppPrefs.getUserId())) {
                    // The shared adapter's listener is replaced right before each user's view is
                    // built, and the listener captures that user's id.
                    dialog.adapter.clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent profile_activity_intent = new Intent(dialog.getContext(), ProfileActivity.class);
                            profile_activity_intent.putExtra("argUserID", user.id);
                            dialog.getContext().startActivity(profile_activity_intent);
                        }
                    };

                    dialog.overlappingQueueLayout.addView(this.dialog.adapter.getOrCreateView(dialog.getContext(), user));
                } else {
                    skip_current_user = true;
                }
            }
        }

        if (response_object.has("total_users")) {
            response_object.get("total_users").getAsInt();
            int total_users = response_object.get("total_users").getAsInt();
            // For 10 users with the current user at index 3, six views are added and the label
            // shows 9; at index 8 nothing is subtracted.
            if (skip_current_user) {
                total_users--;
            }

            dialog.textViewNumUserGoing.setText(String.valueOf(total_users));
            dialog.textViewNumUserGoing.setVisibility(View.VISIBLE);
            dialog.textViewTotalUsers.setVisibility(View.VISIBLE);
        }
    }
}
