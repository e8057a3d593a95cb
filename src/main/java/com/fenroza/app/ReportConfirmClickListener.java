/*
 * On click, sends an asynchronous spam report for the comment id and dismisses the dialog at once,
 * without waiting for the reply. A toast using the adapter's context appears only when
 * FenrozaApiClient.isPassResponse accepts the reply. A non-pass reply or a network failure shows
 * nothing, and the comment list is never changed.
 */
package com.fenroza.app;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class ReportConfirmClickListener implements View.OnClickListener {
    final CommentsAdapter adapter;
    final String commentId;
    final Dialog dialog;

    ReportConfirmClickListener(CommentsAdapter adapter, String commentId, Dialog dialog) {
        this.adapter = adapter;
        this.commentId = commentId;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        FenrozaApiClient.getApi().reportSpamPostComment(commentId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    Toast.makeText(adapter.context, "Comment reported for moderation", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

        dialog.dismiss();
    }
}
