/*
 * Keeps the card, the image URL and the card's image view so that a tap can start
 * ImageViewerActivity with the URL in the "image_url" extra.
 */
package com.fenroza.app;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.fenroza.app.common.activity.ImageViewerActivity;

/**
 * Opens the full-screen viewer, with a shared "image" transition on API 21 and later. The context
 * must be a MainActivity.
 */
final class LargeImageClickListener implements View.OnClickListener
{
final PostDetailCardView cardView;
final String imageUrl;
final ImageView postImage;

LargeImageClickListener(PostDetailCardView cardView, String imageUrl, ImageView postImage)
{
this.cardView = cardView;
this.imageUrl = imageUrl;
this.postImage = postImage;
}

@Override
public final void onClick(View view)
{
// The card's context both builds the intent and, after the cast, starts it.
Intent intent = new Intent(cardView.getContext(), ImageViewerActivity.class);
intent.putExtra("image_url", this.imageUrl);
Activity activity = (MainActivity)cardView.getContext();
// Scene transitions exist from API 21 on; below that the viewer opens with no animation and
// postImage is not used.
if(Build.VERSION.SDK_INT >= 21)
activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity, postImage, "image").toBundle());
else
activity.startActivity(intent);
}
}
