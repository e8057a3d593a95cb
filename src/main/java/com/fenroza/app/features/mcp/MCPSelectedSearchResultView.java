/*
 * Shows a picked search result in one of two modes: a summary, with title, query, source,
 * thumbnail and video icon in info_container, or a large local image in large_image_container.
 * Each show or bind method hides the progress bar, sets the visibility of both containers, fills
 * the fields and installs a tap handler that opens ImageViewerActivity. Because every method sets
 * both containers, calling another one switches the mode cleanly. The remove button does nothing
 * until a caller supplies a listener through setOnRemoveClickListener.
 */
package com.fenroza.app.features.mcp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenroza.app.ImageUtils;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.common.activity.ImageViewerActivity;
import com.fenroza.app.datamodel.BingImageData;
import com.fenroza.app.datamodel.MCPResultItemData;
import com.fenroza.app.datamodel.TenorGifData;
import com.makefriends.status.video.R;

public class MCPSelectedSearchResultView extends LinearLayout {

    TextView titleView;
    TextView queryView;
    TextView sourceView;
    ImageView thumbnailView;
    View videoIconView;
    View removeView;
    private ProgressBar progressBar;

    public MCPSelectedSearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this view, so the findViewById calls below resolve against the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_mcp_selected_serch_result, this);

        titleView = (TextView) findViewById(R.id.textview_mcp_result_title);
        queryView = (TextView) findViewById(R.id.textview_query);
        sourceView = (TextView) findViewById(R.id.textview_mcp_result_source);
        thumbnailView = (ImageView) findViewById(R.id.imageview_mcp_result_thumbnail);
        videoIconView = findViewById(R.id.imageview_mcp_result_video_icon);
        removeView = findViewById(R.id.imageview_mcp_result_remove);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_mcp_seleceted_card);
        // The bar is tinted once here; every show or bind method below hides it.
        ViewUtils.tintProgressBar(context, progressBar);
    }

    public void setOnRemoveClickListener(OnClickListener onClickListener) {
        removeView.setOnClickListener(onClickListener);
    }

    /**
     * Large mode for a local image; the tap handler passes the Uri as intent data rather than as
     * the "image_url" extra that the URL modes use.
     */
    public final void showLargeImage(final Uri uri, String query) {
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.info_container).setVisibility(View.GONE);
        findViewById(R.id.large_image_container).setVisibility(View.VISIBLE);
        ImageView largeImageView = (ImageView) findViewById(R.id.imageview_mcp_result_large);
        ImageUtils.loadUriPlaceholder(getContext(), uri, largeImageView);
        queryView.setText(query);
        largeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                context.startActivity(new Intent(context, ImageViewerActivity.class).setData(uri));
            }
        });

    }

    public final void bindResultItem(final MCPResultItemData resultItem) {
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.info_container).setVisibility(View.VISIBLE);
        findViewById(R.id.large_image_container).setVisibility(View.GONE);
        titleView.setText(resultItem.title);
        queryView.setText(resultItem.searchQuery);
        sourceView.setText(resultItem.sourceUrl);
        // The small thumbnail is shown, but a tap opens the full thumbNail URL.
        ImageUtils.loadUrlSafe(getContext(), resultItem.thumbNailSmall, thumbnailView);
        videoIconView.setVisibility(resultItem.isVideo ? View.VISIBLE : View.GONE);
        thumbnailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                context.startActivity(new Intent(context, ImageViewerActivity.class).putExtra("image_url", resultItem.thumbNail));
            }
        });
    }

    /**
     * Summary mode for a picked GIF; a tap opens it in the viewer.
     */
    public final void showLargeGif(TenorGifData gif) {
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.info_container).setVisibility(View.VISIBLE);
        findViewById(R.id.large_image_container).setVisibility(View.GONE);
        // Picked GIFs and picked image results have no separate title, so the search query fills
        // both the title and the query, and the source is a fixed host name.
        titleView.setText(gif.searchQuery);
        queryView.setText(gif.searchQuery);
        sourceView.setText("tenor.com");
        ImageUtils.loadUrlSafe(getContext(), gif.tinygifUrl, thumbnailView);
        videoIconView.setVisibility(View.GONE);
        // The listener gets this view only so it can reach its context when tapped.
        thumbnailView.setOnClickListener(new MCPTenorGifClickListener(this, gif));
    }

    /**
     * Summary mode for a picked Bing photo; a tap opens it in the viewer.
     */
    public final void showSelectedBingResult(BingImageData image) {
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.info_container).setVisibility(View.VISIBLE);
        findViewById(R.id.large_image_container).setVisibility(View.GONE);
        titleView.setText(image.searchQuery);
        queryView.setText(image.searchQuery);
        sourceView.setText("bing.com");
        ImageUtils.loadUrlSafe(getContext(), image.imageurl, thumbnailView);
        videoIconView.setVisibility(View.GONE);
        thumbnailView.setOnClickListener(new MCPBingImageClickListener(this, image));
    }

}
