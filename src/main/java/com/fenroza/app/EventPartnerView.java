/*
 * A partner card that shows a title and an image and, when tapped, opens the partner's site in
 * whatever app handles a view intent for that URI. The adapter sets the partner JSON and fills in
 * the title and image. onClick reads the site key from partner, so partner must be set before the
 * first tap.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makefriends.status.video.R;

public final class EventPartnerView extends LinearLayout implements View.OnClickListener {

    private Context context;

    private View root;

    public JsonObject partner;

    public TextView title;
    public ImageView image;

    public EventPartnerView(Context context) {
        super(context);

        this.context = context;

        this.root = LayoutInflater.from(context).inflate(R.layout.cardview_event_partner, this);

        // Cache views
        title = (TextView)root.findViewById(R.id.external_link_title);
        image = (ImageView)root.findViewById(R.id.external_link_image);

        // Only this inner layout is registered for taps, so onClick handles just its id.
        root.findViewById(R.id.external_link_layout).setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {

            case R.id.external_link_layout: {
                String url = partner.getAsJsonPrimitive("site").getAsString();
                // The site value is parsed as is.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Nothing can open this site; the tap is ignored.
                }
            } break;
        }
    }

}
