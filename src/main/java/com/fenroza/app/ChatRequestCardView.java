/*
 * Shows one incoming chat request as a card and handles what the user does with it: accept,
 * decline, open the linked post, report the user, or open the sender's profile from any other
 * tapped child. The owner fills the public fields (userId, user, postId, cardJson, position) after
 * construction, and onClick reads them at tap time. Accepting calls the approve endpoint and shows
 * a spinner in place of the accept icon until the reply arrives, then opens the chat screen.
 * Declining tells the listener at once and sends the ignore request in the background. Match
 * details arrive later: MatchInfoCallback writes into cardJson and calls updateMatchInfo, and
 * PresenceListener uses presenceRef to toggle onlineStatus.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.datamodel.Topic;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.chat.ChatActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.app.features.userprofile.ReportUserActivity;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.makefriends.status.video.R;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class ChatRequestCardView extends FrameLayout implements View.OnClickListener
{
    public CircularImageView profilePicture;
    public TextView userName;
    public ImageView verifiedTag;
    public TextView userDetails;
    public TextView timeStamp;
    public TextView customMessage, postTitle, postDescription, postSource;
    public ImageView postPreview;

    /**
     * userId, user, postId and position must be set before the card is tapped. onClick and the
     * report action read them when clicked, so a card that is reused acts on whatever values were
     * assigned last.
     */
    public String userId;
    public String postId;
    public User user;
    /**
     * Card data that updateMatchInfo reads; it must be non-null before that call.
     * MatchInfoCallback adds the percentage_match and topic keys to this object.
     */
    public JsonObject cardJson;
    /**
     * Handed back through ChatRequestListener so the owner can find the matching row.
     */
    public int position;
    TextView percentageMatch, matchTopic;

    /**
     * Optional. Every call site checks for null, so a card with no listener still makes its
     * network calls but reports nothing back.
     */
    private ChatRequestListener chatRequestListener;

    public ImageView onlineStatus;
    /**
     * Public slots the owner fills to track presence. PresenceListener compares each incoming
     * snapshot with presenceRef and ignores updates from any other reference.
     */
    public DatabaseReference presenceRef;
    public ValueEventListener presenceListener;

    /**
     * Dispatches on view id. The profile picture, the content area and the custom message have no
     * case of their own, so they fall to the default branch and open the profile.
     */
    @Override
    public final void onClick(final View view)
    {
        switch(view.getId())
        {
            case R.id.accept_chat_request_action:
                FenrozaApp.onUserAction(getContext().getApplicationContext());

                trackEvent("Accepted Friend Request");

                // The spinner is tinted white and takes the place of the approve icon. Both views
                // are captured as final so either callback can restore them.
                final ProgressBar progress_bar_approve_loader = (ProgressBar) findViewById(R.id.progress_bar_approve_loader);
                progress_bar_approve_loader.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                final ImageView imageview_approve_icon = (ImageView) findViewById(R.id.imageview_approve_icon);
                imageview_approve_icon.setVisibility(GONE);
                progress_bar_approve_loader.setVisibility(VISIBLE);

                FenrozaApiClient.getApi().approveChat(userId, new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        // A reply that arrives but fails isPassResponse is handled like a network
                        // failure: a toast is shown and the icon comes back, so the user can tap
                        // again.
                        if(!FenrozaApiClient.isPassResponse(apiResponse, response)) {
                            FenrozaApp.showToast(getContext().getApplicationContext(), getContext().getString(R.string.something_went_wrong));
                            imageview_approve_icon.setVisibility(VISIBLE);
                            progress_bar_approve_loader.setVisibility(GONE);
                            return;
                        }

                        FenrozaApp.showToast(getContext().getApplicationContext(), getContext().getString(R.string.request_approved));

                        Intent intent = new Intent(getContext(), ChatActivity.class);
                        intent.putExtra("argUserID", userId);
                        // Passing user as an extra means User must be Parcelable or Serializable.
                        // SHOW_ACCEPT_MESSAGE is set so the chat screen can tell it was opened by
                        // an acceptance.
                        intent.putExtra("user_obj", user);
                        intent.putExtra("SHOW_ACCEPT_MESSAGE", true);
                        getContext().startActivity(intent);
                        FenrozaApp.bus.post(new UnseenCounter(true));

                        // For an accept, the listener is told only after a passing reply. A
                        // decline is handled differently.
                        if (chatRequestListener != null) {
                            chatRequestListener.onRequestAccepted(position);
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        FenrozaApp.showToast(getContext().getApplicationContext(), getContext().getString(R.string.something_went_wrong));
                        imageview_approve_icon.setVisibility(VISIBLE);
                        progress_bar_approve_loader.setVisibility(GONE);
                    }
                });
                break;

            case R.id.decline_chat_request_action:
                // Decline updates the UI first: the toast and the listener run before the ignore
                // request is sent, and the outcome of that request does not change the card.
                FenrozaApp.showToast(getContext().getApplicationContext(), getContext().getString(R.string.friend_request_declined));

                if (chatRequestListener != null) {
                    chatRequestListener.onRequestDeclined(position);
                }

                trackEvent("Rejected Friend Request");

                FenrozaApiClient.getApi().ignoreChat(userId, new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        new StringBuilder("declineChatRequst error = ").append(error.toString());
                    }
                });
                break;

            case R.id.post_container:

                // Uses postId as it is at tap time; if it was never set, the extra is null.
                getContext().startActivity(new Intent(getContext(),PostDetailActivity.class).putExtra("argPostId",postId));
                break;

            default:

                ProfileActivity.start(getContext(), userId);
                break;
        }
    }

    /**
     * Inflates chat_request_card into this frame. The profile picture, accept, decline, content
     * and custom message views all route to onClick, while report gets its own listener.
     */
    public ChatRequestCardView(final Context context) {
        super(context);

        // Inflate the card layout.
        LayoutInflater.from(context).inflate(R.layout.chat_request_card, this);

        this.profilePicture = (CircularImageView) this.findViewById(R.id.profile_picture);
        this.profilePicture.setBorderWidth(4);
        this.profilePicture.setShadowLayer(-1);
        this.profilePicture.setOnClickListener(this);

        this.userName = (TextView) this.findViewById(R.id.user_name);
        this.verifiedTag = (ImageView) this.findViewById(R.id.imageview_profile_verified_tag);
        this.userDetails = (TextView) this.findViewById(R.id.user_details);
        this.timeStamp = (TextView) this.findViewById(R.id.time_stamp);

        findViewById(R.id.accept_chat_request_action).setOnClickListener(this);
        findViewById(R.id.decline_chat_request_action).setOnClickListener(this);

        findViewById(R.id.content).setOnClickListener(this);
        customMessage  = (TextView) findViewById(R.id.custom_message);
        customMessage.setOnClickListener(this);

        postTitle = (TextView) findViewById(R.id.post_title);
        postDescription = (TextView) findViewById(R.id.post_description);
        postSource = (TextView) findViewById(R.id.post_source);
        postPreview = (ImageView) findViewById(R.id.post_preview);

        this.percentageMatch = (TextView) findViewById(R.id.percantage_match);
        this.matchTopic = (TextView) findViewById(R.id.match_topic);

        onlineStatus = (ImageView) findViewById(R.id.imageview_online_status);


        // Reads user when tapped, not during construction, so it picks up a user assigned later.
        findViewById(R.id.report_user_action).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), ReportUserActivity.class);

                intent.putExtra("user_obj", user);

                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Does nothing unless both keys exist, so a call made before MatchInfoCallback has filled
     * cardJson leaves the match views as they were. The cast truncates the percentage: 0.73 shows
     * "73", and 0.999 gives 99.9 and shows "99". A value of 0 or below hides both labels.
     */
    public final void updateMatchInfo()
    {
        if(this.cardJson.has("percentage_match") && this.cardJson.has("topic"))
        {
            float pmatch = this.cardJson.get("percentage_match").getAsFloat();
            Topic topic = new Topic(this.cardJson.getAsJsonObject("topic"));

            // The ring is updated with the raw fraction even when it is zero and the labels are
            // hidden.
            this.profilePicture.setCircumferenceParameters(pmatch);

            if(pmatch > 0.0f)
            {
                this.percentageMatch.setText(String.valueOf((int) (pmatch * 100.0f)));
                this.matchTopic.setText(this.getContext().getString(R.string.similar_to_you_in) + topic.title);
                this.percentageMatch.setVisibility(VISIBLE);
                this.matchTopic.setVisibility(VISIBLE);
            }

            else
            {
                this.percentageMatch.setVisibility(GONE);
                this.matchTopic.setVisibility(GONE);
            }
        }
    }

    public final void setChatRequestCallBack(ChatRequestListener listener)
    {
        this.chatRequestListener = listener;
    }

    /**
     * Implemented by the card's owner. Each method receives the position field as it was at click
     * time.
     */
    public interface ChatRequestListener
    {
        void onRequestDeclined(int position);

        void onRequestAccepted(int position);
    }

    /**
     * Sender properties come from the card's user and are added only when user and its gender are
     * known. igc true gives "G-User", otherwise "A-User", and ToType is always "A-User". to_gender
     * always comes from the stored preferences and falls back to an empty string.
     */
    private void trackEvent(String event) {
        HashMap<String, String> eventProperties = new HashMap<>();
        if (user != null && user.gender != null) {
            eventProperties.put("from_gender", user.gender.toLowerCase());
            if (user.igc) {
                eventProperties.put("FromType", "G-User");
            } else {
                eventProperties.put("FromType", "A-User");
            }
            eventProperties.put("ToType", "A-User");
        }

        eventProperties.put("to_gender", AppPrefs.getPreferences().getString("gender", "").toLowerCase());

        FenrozaApp.logEvent(event, eventProperties);
    }
}
