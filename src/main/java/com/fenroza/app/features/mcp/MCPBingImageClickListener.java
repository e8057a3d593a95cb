/*
 * Opens the image viewer for one picked image result when tapped, passing its imageurl in the
 * "image_url" extra. The context comes from the MCPSelectedSearchResultView it was built for, and
 * there is no shared-element transition.
 */
package com.fenroza.app.features.mcp;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenroza.app.common.activity.ImageViewerActivity;
import com.fenroza.app.datamodel.BingImageData;

final class MCPBingImageClickListener implements View.OnClickListener {

    final MCPSelectedSearchResultView target;
    final BingImageData image;

    MCPBingImageClickListener(MCPSelectedSearchResultView target,
                              BingImageData image) {
        this.target = target;
        this.image = image;
    }

    @Override
    public void onClick(View v) {
        Context context = target.getContext();

        context.startActivity(new Intent(context, ImageViewerActivity.class).putExtra("image_url", image.imageurl));
    }

}
