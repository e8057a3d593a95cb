/*
 * Feed card showing the user's profile picture and a stored message, where each tap opens another
 * screen and logs an analytics event. Tapping the picture opens the account screen for a result.
 * The recommend and ask views route through onClick, which reports user interaction, starts the
 * matching activity and logs the action. Every logged event also carries the app session count
 * from preferences.
 */
package com.fenroza.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.features.account.UserAccountActivity;
import com.fenroza.app.features.meetups.AskRecomendationActivity;
import com.fenroza.app.features.posts.create.CreatePostRecoActivity;
import com.makefriends.status.video.R;

import java.util.HashMap;

/**
 * Feed card with the user's picture and two actions, recommend and ask. Every tap on an action
 * logs a Feed_FenrozaIt_Card event.
 */
public final class FenrozaItCard extends LinearLayout implements View.OnClickListener {

    private CircularImageView circularImageView;
    private FeedCardListener feedItem;

    public FenrozaItCard(Context context, FeedCardListener listener) {
        super(context);
        FenrozaApp.appComponent.inject(this);
        this.feedItem = listener;
        LayoutInflater.from(context).inflate(R.layout.cardview_feed_fenroza_it, this);
        this.circularImageView = (CircularImageView) this.findViewById(R.id.circular_imageview_feed_fenroza_it_userpic);
        this.circularImageView.setBorderWidth(1);
        this.circularImageView.setBorderColor(Color.parseColor("#f2f2f2"));
        this.circularImageView.setOnClickListener(new View.OnClickListener() {
            // context must be an Activity, since it is cast to call startActivityForResult. The
            // intent carries request code 99 and launchedFromHome set to true.
            public void onClick(View v) {
                ((Activity) context).startActivityForResult(new Intent(context, UserAccountActivity.class).putExtra("launchedFromHome", true), 99);
                FenrozaItCard.trackAction("ProfilePic");
            }
        });
        // The cached profile bitmap is used when present. Otherwise the picture loads from the
        // stored profile_picture URL, with "" as its default.
        if (AppPrefs.getProfileBitmap() != null) {
            this.circularImageView.setImageBitmap(AppPrefs.getProfileBitmap());
        } else {
            ImageUtils.loadUrlSafe(getContext(), AppPrefs.getPreferences().getString("profile_picture", ""), this.circularImageView);
        }
        TextView fenrozaItTextView = (TextView) this.findViewById(R.id.textview_feed_fenroza_it_message);
        // The Lato-Bold font is created from assets on every construction of this card.
        fenrozaItTextView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/Lato-Bold.ttf"));
        fenrozaItTextView.setText(AppPrefs.getCreatePostCardMessage());
        this.findViewById(R.id.fenroza_it_recommend).setOnClickListener(this);
        this.findViewById(R.id.fenroza_it_ask).setOnClickListener(this);
    }

    /**
     * A view id other than the two actions starts nothing, yet still logs the event, with an empty
     * action.
     */
    public final void onClick(View v) {
        getContext();
        FenrozaApp.onUserInteraction(getContext());
        String action = "";
        switch (v.getId()) {
            case R.id.fenroza_it_recommend:
                Intent recommendIntent = new Intent(getContext(), CreatePostRecoActivity.class);
                recommendIntent.putExtra("ARG_ENTRY_POINT", "FeedFenrozaItCardView");
                getContext().startActivity(recommendIntent);
                action = "Post_Reco";
                break;
            case R.id.fenroza_it_ask:
                getContext().startActivity(new Intent(getContext(), AskRecomendationActivity.class));
                action = "Ask_Reco";
                break;
        }
        trackAction(action);
    }

    /**
     * Example: a recommend tap logs Feed_FenrozaIt_Card with action Post_Reco and num_session set
     * to the session count's string form.
     */
    private static void trackAction(String action) {
        HashMap map = new HashMap<>();
        map.put("action", action);
        map.put("num_session", AppPrefs.getAppSessionCount().toString());
        FenrozaApp.logEvent("Feed_FenrozaIt_Card", map);
    }
}
