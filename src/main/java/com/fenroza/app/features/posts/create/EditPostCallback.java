/*
 * Handles the server's reply to a post edit from the create-post screen. A passing reply shows a
 * toast, opens the post's details using the id in the reply and closes the editor. A failed or
 * non-passing reply brings back the submit controls so the user can resubmit.
 */
package com.fenroza.app.features.posts.create;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.PostDetailActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles an edit-post response. Unlike creation, it leaves the post count and cache alone and
 * always opens the post's details.
 */
final class EditPostCallback
        implements Callback<ApiResponse> {
    /**
     * The editor activity whose submit controls and state these callbacks change.
     */
    final CreatePostRecoActivity activity;

    EditPostCallback(CreatePostRecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void failure(RetrofitError error) {
        this.activity.submitText.setVisibility(View.VISIBLE);
        this.activity.headerFragment.headerView.findViewById(R.id.header_submit_image).setVisibility(View.VISIBLE);
        this.activity.doneProgressBar.setVisibility(View.GONE);
        // submitting is cleared before updateSubmitState, so the recompute sees that no submit is
        // in progress.
        this.activity.submitting = false;
        this.activity.updateSubmitState();
    }

    @Override
    public void success(ApiResponse apiResponse, Response response) {
        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
            Toast.makeText(this.activity, "Edited Successfully!", Toast.LENGTH_SHORT).show();
            // The id comes from the reply, not from the activity.
            String postId = apiResponse.getAsJsonObject().getAsJsonPrimitive("post_id").getAsString();
            Intent callIntent = new Intent(activity, PostDetailActivity.class);
            callIntent.putExtra("argPostId", postId);
            activity.startActivity(callIntent);
            activity.finish();
            return;
        }
        // A response that doesn't pass keeps the editor open and shows an error.
        Toast.makeText(activity, activity.getResources().getString(R.string.cannot_post), Toast.LENGTH_SHORT).show();
        // Passing null reuses the restore steps; failure never reads its argument.
        failure(null);
    }
}
