package com.fenroza.app.features.posts.create;

import android.view.View;
import android.widget.ImageView;

import com.fenroza.app.GifSearchGridAdapter;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.TenorGifData;
import com.fenroza.app.features.mcp.SelectedSearchResultView;
import com.fenroza.app.features.mcp.TenorGifClickListener;
import com.makefriends.status.video.R;

final class GifClickListener
        implements GifSearchGridAdapter.GifListener {
    final CreatePostRecoActivity activity;

    GifClickListener(CreatePostRecoActivity activity) {
        this.activity = activity;
    }

    /**
     * Makes the tapped GIF the post image and shows it large in the preview. The info container
     * and the result preview are hidden.
     */
    @Override
    public void onGifClicked(TenorGifData gifData) {
        // The selection event is logged and flushed at once.
        FenrozaApp.logEvent("Select_GIF");
        FenrozaApp.flushEvents();
        this.activity.setSearchProgressVisible(true);
        this.activity.imageUrl = gifData.tinygifUrl;
        SelectedSearchResultView resultView = this.activity.selectedResultView;
        resultView.titleEditText.setText(gifData.searchQuery);
        resultView.findViewById(R.id.info_container).setVisibility(View.GONE);
        resultView.findViewById(R.id.large_image_container).setVisibility(View.VISIBLE);
        ImageView largeImage = (ImageView) resultView.findViewById(R.id.imageview_mcp_result_large);
        largeImage.setOnClickListener(new TenorGifClickListener(resultView, gifData, largeImage));
        // Loads the tinygif URL, using the nanogifl URL as its thumbnail.
        ImageUtils.loadUrlWithThumbnailUrl(resultView.getContext(), gifData.tinygifUrl, gifData.nanogiflUrl, largeImage);
        resultView.progressBar.setVisibility(View.GONE);
        resultView.focusTitle();
    }
}
