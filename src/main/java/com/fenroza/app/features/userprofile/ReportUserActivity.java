/*
 * Runs a user report entirely in onCreate. It reads the reported user from the extras, logs a
 * "Report_User" analytics event with the reason and both genders, and flushes the events. It then
 * finishes the activity, shows a toast naming the user and sends reportUserIssue with the comment.
 * The reply to that request is ignored.
 */
package com.fenroza.app.features.userprofile;

import com.fenroza.app.ApiResponse;
import com.google.gson.JsonElement;
import android.os.Bundle;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.google.gson.JsonElement;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.User;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportUserActivity extends MainActivity {

    private String comment = "";
    private String reason = "";
    private String blockedById;
    private User reportedUser;
    private List<String> reasonList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        if (getIntent().getParcelableExtra("user_obj") != null)
            reportedUser = (User) extras.get("user_obj");

        if (getIntent().getStringExtra("blocked_by_id") != null)
            blockedById = extras.getString("blocked_by_id");

        // This check runs last, so a "user_info" list replaces a "user_obj" user when both extras
        // are sent.
        if (getIntent().getStringArrayListExtra("user_info") != null)
            reportedUser = new User(extras.getStringArrayList("user_info"));


        Map<String, Object> eventArgs = new HashMap<>();
        eventArgs.put("reason", reason);
        // Both genders are lowercased; "to_gender" is added only when the reported user's gender
        // is known.
        eventArgs.put("from_gender", AppPrefs.getPreferences().getString("gender", "").toLowerCase());
        if (reportedUser != null && reportedUser.gender != null) {
            eventArgs.put("to_gender", reportedUser.gender.toLowerCase());
        }
        FenrozaApp.logEvent("Report_User", eventArgs);

        FenrozaApp.flushEvents();
        finish();
        FenrozaApp.showToast(this, getString(R.string.you_have_reported) + " " + reportedUser.firstName+"!");
        // Both callbacks are empty, so the user sees the same toast whether the report succeeds or
        // fails.
        FenrozaApiClient.getApi().reportUserIssue(reportedUser.id, comment, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        finish();
    }

}
