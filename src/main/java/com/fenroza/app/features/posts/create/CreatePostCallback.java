package com.fenroza.app.features.posts.create;

import org.greenrobot.eventbus.EventBus;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.PostDetailActivity;
import com.fenroza.app.PostParams;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles the create-post response. Failure restores the submit controls. Success counts the post,
 * refreshes the cache and leaves the screen.
 */
final class CreatePostCallback
        implements Callback<ApiResponse>{
    final CreatePostRecoActivity activity;

    CreatePostCallback(CreatePostRecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void failure(RetrofitError error) {
        // Re-shows both submit buttons and hides the progress indicator so the user can retry.
        this.activity.submitText.setVisibility(View.VISIBLE);
        this.activity.headerFragment.headerView.findViewById(R.id.header_submit_image).setVisibility(View.VISIBLE);
        this.activity.doneProgressBar.setVisibility(View.GONE);
        this.activity.submitting = false;
        this.activity.updateSubmitState();
    }

    @Override
    public void success(ApiResponse apiResponse, Response response) {
        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
            // The stored post count goes up by one; a missing key counts from 0.
            AppPrefs
                    .editor.putInt("KEY_NUM_POSTS", AppPrefs.getPreferences().getInt("KEY_NUM_POSTS", 0) + 1);
            AppPrefs
                    .editor.commit();
            FenrozaApp.refreshPostCache(this.activity.getApplicationContext());
            Toast.makeText(this.activity, "Posted successfully!", Toast.LENGTH_SHORT).show();
            // With a calling context the screen closes after 300 ms, and the post id below is not
            // used.
            if (this.activity.callingContext != null) {
                new Handler().postDelayed(new FinishPostingTask(this), 300L);
                return;
            }
            String postId = apiResponse.getAsJsonObject().getAsJsonPrimitive("post_id").getAsString();
            // External shares open the new post's details. Other entry points announce the post id
            // and privacy on the event bus.
            if (activity.entryPoint.equals("ExternalShare")) {
                Intent callIntent = new Intent(activity, PostDetailActivity.class);
                callIntent.putExtra("argPostId", postId);
                callIntent.putExtra("isNewPost", true);
                activity.startActivity(callIntent);
            } else {
                EventBus.getDefault().post(new PostParams.PostPrivacyParams(postId, activity.postPrivacy));
            }
            activity.finish();
            return;
        }
        // A response that doesn't pass keeps the screen open, shows an error and restores the
        // submit controls.
        Toast.makeText(activity, activity.getResources().getString(R.string.cannot_post), Toast.LENGTH_SHORT).show();
        failure(null);
    }
}
