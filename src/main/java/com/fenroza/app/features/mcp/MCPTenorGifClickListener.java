/*
 * Opens the image viewer for a picked GIF when tapped, passing its tinygifUrl, the same URL the
 * summary thumbnail shows, in the "image_url" extra. The context comes from the
 * MCPSelectedSearchResultView it was built for, and there is no transition.
 */
package com.fenroza.app.features.mcp;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenroza.app.common.activity.ImageViewerActivity;
import com.fenroza.app.datamodel.TenorGifData;

final class MCPTenorGifClickListener implements View.OnClickListener {

    final MCPSelectedSearchResultView target;
    final TenorGifData gif;

    MCPTenorGifClickListener(MCPSelectedSearchResultView target,
                             TenorGifData gif) {
        this.target = target;
        this.gif = gif;
    }

    @Override
    public void onClick(View v) {
        Context context = target.getContext();

        context.startActivity(new Intent(context, ImageViewerActivity.class).putExtra("image_url", gif.tinygifUrl));
    }

}
