/*
 * Header for a check-in place. It inflates the place details layout, exposes placeImage for
 * PlaceImageCallback to fill, and opens CreatePostActivity as a recommendation post when the
 * recommend row is tapped.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenroza.app.datamodel.Place;
import com.makefriends.status.video.R;

public final class PlaceDetailsView extends LinearLayout
{
    public PlaceDetailsView(Context context)
    {
        super(context);

        // Inflate the place details view.
        LayoutInflater.from(context).inflate(R.layout.view_checkin_place_details, this);
        this.placeImage = (ImageView) findViewById(R.id.imageview_checkin_place_image);

        this.recommendView = findViewById(R.id.linearlayout_checkin_place_recommend);
        this.recommendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CreatePostActivity.class);
                intent.putExtra("argTopicId", "4");
                intent.putExtra("argPostType", PostType.recommend);
                // Reads place at tap time, so the caller sets the public field after construction;
                // if it is unset, the extra is null.
                intent.putExtra("ARG_BUSINESS_PLACE_OBJ",place);
                getContext().startActivity(intent);
            }
        });
    }

    public Place place;
    /**
     * Package-private so PlaceImageCallback, in the same package, can set the bitmap.
     */
    ImageView placeImage;
    private View recommendView;
}
