package com.fenroza.app.features.posts.create;

import com.fenroza.app.BingPhotoAdapter;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.BingImageData;

/**
 * Handles taps and multi-select changes from the image search grid.
 */
final class BingImageClickListener
        implements BingPhotoAdapter.BingPhotoListener{
    final CreatePostRecoActivity activity;

    BingImageClickListener(CreatePostRecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPhotoClicked(BingImageData bingImageData)
    {

        // A click makes the photo's URL the post image and shows it in the preview.
        FenrozaApp.markInteraction();
        this.activity.setSearchProgressVisible(true);
        this.activity.imageUrl = bingImageData.imageurl;
        this.activity.selectedResultView.bindBingImage(bingImageData);
    }

    @Override
    public void onPhotoDeselected(BingImageData bingImageData) {
        // Deselection and selection update the activity's stored set of chosen image URLs.
        CreatePostRecoActivity.removeTag(activity, bingImageData.imageurl);
        new StringBuilder("onBingPhotoUnselected: ").append(bingImageData.imageurl);
        new StringBuilder("bingImageListSizeAfter deletion: ").append(activity.selectedTags.size());

    }

    @Override
    public void onPhotoSelected(BingImageData bingImageData) {
        CreatePostRecoActivity.addTag(activity, bingImageData.imageurl);
        new StringBuilder("onPhotoSelected: ").append(bingImageData.imageurl);
        new StringBuilder("bingImageListSizeAfter insertion: ").append(activity.selectedTags.size());
    }


    @Override
    public void onSelectionUpdated() {
        this.activity.tapSelectText.setText("Tap to select any photo");
    }
}
