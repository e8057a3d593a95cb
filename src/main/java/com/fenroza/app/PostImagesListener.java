package com.fenroza.app;

import com.google.gson.JsonArray;
import android.app.Activity;
import android.content.Intent;

import com.fenroza.app.common.activity.ImageViewerActivity;
import com.fenroza.app.custom.widgets.MultipleImageView;
import com.fenroza.app.datamodel.ImageData;

import java.util.ArrayList;

/**
 * Listener for a multi-image post. Only onImageRemoved acts; the other callbacks are empty.
 */
final class PostImagesListener implements MultipleImageView.MultipleImageListener
{
 final PostDetailCardView cardView;
 final JsonArray photoUrls;

 PostImagesListener(PostDetailCardView cardView, JsonArray photoUrls)
 {
 this.cardView = cardView;
 this.photoUrls = photoUrls;
 }

 @Override
 public final void onImageDeleted(int position)
 {
 }

 @Override
 public final void onImageRemoved(int position)
 {
 // Opens the viewer at the given position, passing the whole list in its string form. A fade then
 // replaces the default activity animation. The context must be an Activity.
 Intent intent = new Intent(cardView.getContext(), ImageViewerActivity.class);
 intent.putExtra("key_multiple_image_list", this.photoUrls.toString());
 intent.putExtra("key_current_multiple_image_position", position);
 cardView.getContext().startActivity(intent);
 ((Activity)cardView.getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
 }

 @Override
 public final void onImageTapped(int position, ArrayList<ImageData> images)
 {
 }

 @Override
 public final void onImagesEmpty()
 {
 }

 @Override
 public final void onPageSelected(int position)
 {
 }

 @Override
 public final void onSelectMore(int position)
 {
 }
}
