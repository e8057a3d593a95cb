/*
 * Opens the full-screen image viewer for one image URL when the view it is attached to is tapped.
 * The URL goes in the "image_url" extra, and the context comes from the SelectedSearchResultView
 * it was built for. On Lollipop and newer the given thumbnail is animated into the viewer as the
 * shared element named "image"; older versions start the viewer plainly.
 */
package com.fenroza.app.features.mcp;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.fenroza.app.common.activity.ImageViewerActivity;

public final class ImageUrlClickListener implements View.OnClickListener {

    final SelectedSearchResultView target;
    final String imageUrl;
    final ImageView thumbnail;

    public ImageUrlClickListener(SelectedSearchResultView target,
                                 String imageUrl, ImageView thumbnail) {
        this.target = target;
        this.imageUrl = imageUrl;
        this.thumbnail = thumbnail;
    }

    @Override
    public void onClick(View v) {
        Context context = target.getContext();
        Intent intent = new Intent(context, ImageViewerActivity.class).putExtra("image_url", imageUrl);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The cast requires the result view's context to be an Activity, because scene
            // transition options must be built from one.
            context.startActivity(intent, ActivityOptions
                    .makeSceneTransitionAnimation((Activity) context, thumbnail, "image").toBundle());
        } else {
            context.startActivity(intent);
        }
    }

}
