package com.fenroza.app.features.posts.create;

import org.greenrobot.eventbus.EventBus;
import android.view.View;
import android.widget.Toast;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.PostParams;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles a create-post response. Success refreshes the post cache, counts the post, closes the
 * screen, then announces the post id and privacy.
 */
final class RepostCallback
        implements Callback<ApiResponse> {
    final CreatePostRecoActivity activity;

    RepostCallback(CreatePostRecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void failure(RetrofitError error) {
        // Failure brings back the submit controls and recomputes the submit state so the user can
        // retry.
        this.activity.submitText.setVisibility(View.VISIBLE);
        this.activity.headerFragment.headerView.findViewById(R.id.header_submit_image).setVisibility(View.VISIBLE);
        this.activity.doneProgressBar.setVisibility(View.GONE);
        this.activity.submitting = false;
        this.activity.updateSubmitState();
    }

    @Override
    public void success(ApiResponse apiResponse, Response response) {
        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
            FenrozaApp.refreshPostCache(this.activity.getApplicationContext());
            Toast.makeText(this.activity, "Posted successfully!", Toast.LENGTH_SHORT).show();
            AppPrefs.editor.putInt("KEY_NUM_POSTS", AppPrefs.getPreferences().getInt("KEY_NUM_POSTS", 0) + 1);
            AppPrefs.editor.commit();
            String postId = apiResponse.getAsJsonObject().getAsJsonPrimitive("post_id").getAsString();
            this.activity.finish();
            // The event is posted after finish(), so listeners receive it while this screen is
            // closing.
            EventBus.getDefault().post(new PostParams.PostPrivacyParams(postId, activity.postPrivacy));
            return;
        }
        Toast.makeText(activity, activity.getResources().getString(R.string.cannot_post), Toast.LENGTH_SHORT).show();
        failure(null);
    }
}
