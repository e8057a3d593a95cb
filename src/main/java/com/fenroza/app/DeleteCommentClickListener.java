package com.fenroza.app;

import com.google.gson.JsonArray;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Yes button of the delete dialog. It removes the comment from the shared array at the position
 * captured when the dialog opened.
 */
final class DeleteCommentClickListener implements View.OnClickListener {
    final String commentId;
    final PostActionListener listener;
    final JsonArray items;
    final int position;
    final Context context;
    final Dialog dialog;

    DeleteCommentClickListener(String commentId, JsonArray items, int position, PostActionListener listener, Context context, Dialog dialog) {
        this.commentId = commentId;
        this.items = items;
        this.position = position;
        this.listener = listener;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The request is asynchronous. The local removal, refresh and toast run only once the
        // server confirms the delete; the dialog is dismissed right away.
        FenrozaApiClient.getApi().deletePostComment(commentId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    items.remove(position);
                    // The adapter is not notified here, so the list updates only through onDataChanged.
                    listener.onDataChanged();
                    Toast.makeText(context, "Comment deleted", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Could not delete comment", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(context, "Could not delete comment", Toast.LENGTH_LONG).show();
            }
        });
        dialog.dismiss();
    }
}
