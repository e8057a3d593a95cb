/*
 * Opens the image viewer for a picked GIF's tinygifUrl from a SelectedSearchResultView. On
 * Lollipop and newer the given thumbnail is animated into the viewer as the shared element named
 * "image"; older versions start the viewer plainly. The target supplies the context, which the
 * cast requires to be an Activity.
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
import com.fenroza.app.datamodel.TenorGifData;

public final class TenorGifClickListener implements View.OnClickListener {

    final SelectedSearchResultView target;
    final TenorGifData gif;
    final ImageView thumbnail;

    public TenorGifClickListener(SelectedSearchResultView target,
                                 TenorGifData gif, ImageView thumbnail) {
        this.target = target;
        this.gif = gif;
        this.thumbnail = thumbnail;
    }

    @Override
    public void onClick(View v) {
        Context context = target.getContext();

        Intent intent = new Intent(context, ImageViewerActivity.class).putExtra("image_url", gif.tinygifUrl);
        // Scene transitions do not exist before Lollipop, so older devices get a plain start and
        // the thumbnail is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.startActivity(intent, ActivityOptions
                    .makeSceneTransitionAnimation((Activity) context, thumbnail, "image").toBundle());
        } else {
            context.startActivity(intent);
        }
    }

}
