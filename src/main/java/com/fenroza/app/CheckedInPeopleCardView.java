/*
 * Card for one user in a checked-in list. The constructor inflates the card layout into this view,
 * caches its picture, name and details views, and sends taps on the picture, the message action,
 * the match action and the whole card to onClick. onClick reads the user id from userJson and
 * opens the profile, a chat, or the profile on a chosen tab. getMatchDetails fetches the overall
 * match for the same user and writes its topic into the card. Both read userJson, so callers must
 * set it, with an "id" entry, before either runs.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.features.chat.ChatActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.app.features.userprofile.UserProfileActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class CheckedInPeopleCardView extends LinearLayout implements View.OnClickListener {

    public JsonObject userJson;

    public TextView detailsView;

    public TextView nameView;

    public CircularImageView pictureView;

    private View layoutView;

    public CheckedInPeopleCardView(Context context) {
        super(context);
        // Inflating with this as the parent attaches the layout to the card and returns the card
        // itself, so root and this resolve the same ids.
        View root = LayoutInflater.from(context).inflate(R.layout.checked_in_people_card, this);
        this.pictureView = (CircularImageView) root.findViewById(R.id.user_picture);
        this.nameView = (TextView) root.findViewById(R.id.user_name);
        this.detailsView = (TextView) root.findViewById(R.id.user_details);
        this.layoutView = findViewById(R.id.linearlayout_people_layout);
        this.pictureView.setOnClickListener(this);
        this.pictureView.setBorderWidth(2);
        this.pictureView.setShadowLayer(-7829368);
        root.findViewById(R.id.user_message_action).setOnClickListener(this);
        root.findViewById(R.id.user_percentage_match_action).setOnClickListener(this);
        this.layoutView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // The id is read before the switch. Any tap, even one that reaches the default branch,
        // fails if userJson is null or has no "id".
        String userId = this.userJson.getAsJsonPrimitive("id").getAsString();
        Context context = this.getContext();
        switch (view.getId()) {
            case R.id.linearlayout_people_layout:
            case R.id.user_detail_action:
            case R.id.user_picture:
            case R.id.user_status_container:
                Intent profileIntent = new Intent(context, ProfileActivity.class);
                profileIntent.putExtra("argUserID", userId);
                context.startActivity(profileIntent);
                return;
            case R.id.user_message_action:
                // No chat with oneself
                if (!AppPrefs.isCurrentUserId(userId)) {
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("argUserID", userId);
                    context.startActivity(intent);
                }
                return;
            // Same profile screen as a picture tap, but it opens on the
            // UserProfileActivity.POSTS_TAB tab (common interests).
            case R.id.user_percentage_match_action:
                Intent matchIntent = new Intent(context, ProfileActivity.class);
                matchIntent.putExtra("argUserID", userId);
                matchIntent.putExtra("whichTab", UserProfileActivity.POSTS_TAB);
                context.startActivity(matchIntent);
                return;
            default:
                return;
        }
    }

    public final void getMatchDetails() {
        // Runs asynchronously. The callback casts the reply to ApiResponse and updates the topic
        // view only when isPassResponse accepts the reply.
        FenrozaApiClient.getApi().getOverallMatch(this.userJson.getAsJsonPrimitive("id").getAsString(), new Callback() {
            public final void success(Object reply, Response response) {
                ApiResponse apiResponse = (ApiResponse) reply;
                JsonObject data = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonObject topic = data.getAsJsonObject("topic");
                    data.get("percentage_match").getAsFloat();
                    topic.getAsJsonPrimitive("topic").getAsString();
                    TextView textView = (TextView) CheckedInPeopleCardView.this.findViewById(R.id.user_percentage_match_topic);
                    // color_code holds the hex digits without the leading sign, so "ff8800"
                    // becomes "#ff8800" for Color.parseColor. parseColor throws on text it cannot
                    // parse.
                    textView.setTextColor(Color.parseColor("#" + topic.getAsJsonPrimitive("color_code").getAsString()));
                    textView.setText(topic.getAsJsonPrimitive("topic").getAsString());
                }
            }

            // Failures are dropped, and the topic view keeps whatever it showed before.
            public final void failure(RetrofitError retrofitError) {
            }
        });
    }
}
