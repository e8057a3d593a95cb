package com.fenroza.app;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenroza.app.common.activity.ImageViewerActivity;

/**
 * Opens the tapped post image full screen. On API 21 and later the image is shared with the viewer
 * under the transition name "image", so it animates into place. Older versions start without the
 * transition. The context must be a MainActivity.
 */
final class PostImageClickListener implements View.OnClickListener
{
    final PostDetailCardView cardView;
    final String imageUrl;
    final ImageView postImage;

    PostImageClickListener(PostDetailCardView cardView, String imageUrl, ImageView postImage) {
        this.cardView = cardView;
        this.imageUrl = imageUrl;
        this.postImage = postImage;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(cardView.getContext(), ImageViewerActivity.class);
        intent.putExtra("image_url", imageUrl);
        MainActivity mainActivity = (MainActivity) cardView.getContext();
        if (Build.VERSION.SDK_INT >= 21) {
            Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(mainActivity, postImage, "image").toBundle();
            mainActivity.startActivity(intent, bundle);
            return;
        }
        mainActivity.startActivity(intent);
    }
}
