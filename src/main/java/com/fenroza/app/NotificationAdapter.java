/*
 * Binds a Gson JsonArray of notification objects to NotificationCardView rows in a header/footer
 * RecyclerView adapter. Each bind reads type and count, then collapses rows whose type is not in
 * NotificationTypes.notificationTypes. For the rest it fills either sender details or the app
 * logo, an optional post or meetup preview, relative time, message HTML and read or unread
 * styling. The click listener passed to the constructor goes to every card created. Fields are
 * read with getAsJsonPrimitive and getAs calls, so a missing key or a value of the wrong JSON kind
 * throws during binding.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonNull;
import com.google.gson.JsonArray;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.R;
import com.fenroza.app.application.FenrozaApp;

import java.util.Arrays;

/**
 * An adapter for notifications RecyclerView.
 */
public final class NotificationAdapter extends HeaderFooterRecyclerAdapter {
    /**
     * Held by reference. getContentCount and each bind read this array directly.
     */
    public JsonArray notifications;
    private NotificationCardView.NotificationClickListener listener;
    private Context context;

    public NotificationAdapter(Context context, JsonArray notifs,
                        final NotificationCardView.NotificationClickListener listener) {
        this.context = context;
        this.notifications = notifs;
        this.listener = listener;
    }

    @Override
    public final int getContentCount() {
        return notifications.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup viewGroup, int viewType) {
        // Each card receives the shared listener once, at creation. Binding only changes the
        // card's data.
        NotificationCardView cardView = new NotificationCardView(context, listener);
        cardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(cardView) {
        };
    }

    @Override
    public final void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        NotificationCardView itemView = (NotificationCardView) viewHolder.itemView;
        // The cast throws ClassCastException if an element is not a JSON object.
        itemView.notification = (JsonObject) notifications.get(position);
        itemView.notificationType = itemView.notification.getAsJsonPrimitive("type").getAsString();
        // count is read before the type check, so a notification without it throws even when its
        // row would be collapsed.
        itemView.mergeCount = itemView.notification.getAsJsonPrimitive("count").getAsInt();
        // A type outside notificationTypes collapses the row and skips all later binding, including
        // sender, preview, time and read state.
        if (!Arrays.asList(NotificationTypes.notificationTypes).contains(itemView.notificationType)) {
            itemView.notificationLayout.setVisibility(View.GONE);
            return;
        }
        // This reset is needed because a recycled card may have been collapsed by an earlier
        // unknown type.
        itemView.notificationLayout.setVisibility(View.VISIBLE);
        String type = itemView.notificationType;

        // Notifications sent by the app itself show the app logo instead of a sender
        if (!"FIRST_NOTIF".equals(type) && !"COLLEGE_UNLOCKED".equals(type)
                && !"FB_EXISTING_FRIENDS".equals(type) && !"MCP_ADD_DESC".equals(type)
                && !"FENROZA_POST".equals(type) && !"DISCOVERY_TAB".equals(type)
                && !"FRIENDS_TAB".equals(type) && !"HOME_TAB".equals(type)
                && !"FENROZA_HASHTAG".equals(type) && !"SETTINGS_TAB".equals(type)
                && !"RECOS_FOR_YOU".equals(type) && !"SET_BIO".equals(type)
                && !"FAVOURITE".equals(type) && !"FOLLOW".equals(type)
                && !"FENROZA_MEETUP".equals(type) && !"CREATE_POST_RECO".equals(type)
                && !"ADDA_CASH_CREDIT_ON_FRIEND_JOINS".equals(type)
                && !"ADDA_CASH_CREDIT_ON_LOGIN_EVERYDAY".equals(type)
                && !"ADDA_CASH_CREDIT_ON_ONBOARDED".equals(type)
                && !"ADDA_CASH_CREDIT_ON_SEND_FRIEND_REQUEST".equals(type)
                && !"INVITE_ACTIVITY".equals(type)
                && !"ADDA_CASH_CREDIT_ON_ACCEPT_FRIEND_REQUEST".equals(type)) {
            // Only an explicit JSON null takes the else branch. If from_user is absent, get
            // returns null, the instanceof test is false, and the field reads below throw.
            itemView.isSystemNotification = false;
            // Sender name, picture and online status are filled from from_user, and cleared when it
            // is JSON null.
            if (!(itemView.notification.get("from_user") instanceof JsonNull)) {
                JsonObject fromUser = itemView.notification.getAsJsonObject("from_user");
                fromUser.getAsJsonPrimitive("id").getAsString();
                String pictureUrl = fromUser.getAsJsonPrimitive("profile_picture").getAsString();
                // The title is first and last name joined by one space. first_name "A" with empty
                // last_name gives "A " with a trailing space.
                itemView.title = fromUser.getAsJsonPrimitive("first_name").getAsString() + " " + fromUser.getAsJsonPrimitive("last_name").getAsString();
                // The placeholder comes first so a recycled row doesn't show the old sender's
                // photo while the new URL loads.
                itemView.userPicture.setImageResource(R.drawable.com_facebook_profile_picture_blank_square);
                ImageUtils.loadUrlSafe(itemView.getContext(), pictureUrl, itemView.userPicture);
                itemView.setOnlineStatus(fromUser.getAsJsonPrimitive("is_online").getAsBoolean());
            } else {
                itemView.title = "";
                itemView.userPicture.setImageResource(R.drawable.com_facebook_profile_picture_blank_square);
                itemView.setOnlineStatus(false);
            }
        } else {
            // System rows clear the title and the online dot, so a card recycled from a sender row
            // keeps neither.
            ImageUtils.loadResourceInto(itemView.context, com.makefriends.status.video.R.drawable.ic_adda_logo,
                    itemView.userPicture);
            itemView.title = "";
            itemView.isSystemNotification = true;
            itemView.setOnlineStatus(false);
        }

        // Only notifications about posts or meetups show a content preview
        String previewText = "";
        // Types outside this list hide the description block. previewText stays empty and is still
        // written to quoteView further down.
        if (!"FOLLOW_POST".equals(type) && !"FRIEND_CREATED_POST".equals(type)
                && !"COMMENT_ON_POST".equals(type) && !"LIKE_POST_COMMENT".equals(type)
                && !"FENROZA_POST".equals(type) && !"MEETUP_JOIN".equals(type)
                && !"FENROZA_HASHTAG".equals(type) && !"MEETUP_COMMENT".equals(type)
                && !"MEETUP_JOIN_REQUEST".equals(type) && !"MEETUP_JOIN_APPROVE".equals(type)
                && !"FENROZA_MEETUP".equals(type) && !"FAVOURITE".equals(type)
                && !"FOLLOW".equals(type) && !"ADDA_CASH_CREDIT_ON_ONBOARDED".equals(type)
                && !"ADDA_CASH_CREDIT_ON_LOGIN_EVERYDAY".equals(type)
                && !"ADDA_CASH_CREDIT_ON_FRIEND_JOINS".equals(type) && !"INVITE_ACTIVITY".equals(type)
                && !"ADDA_CASH_CREDIT_ON_SEND_FRIEND_REQUEST".equals(type)
                && !"ADDA_CASH_CREDIT_ON_ACCEPT_FRIEND_REQUEST".equals(type)) {
            itemView.descriptionLayout.setVisibility(View.GONE);
        } else {
            // post and meetup are checked separately. If both are present, the meetup block runs
            // second, and its previewText and visibility settings win.
            if (itemView.notification.has("post")) {
                JsonObject post = itemView.notification.getAsJsonObject("post");
                boolean isVideo = post.getAsJsonPrimitive("is_video").getAsBoolean();
                if (!post.getAsJsonPrimitive("title").getAsString().isEmpty()) {
                    itemView.descriptionLayout.setVisibility(View.VISIBLE);
                    itemView.quoteView.setVisibility(View.VISIBLE);
                    // A title under 20 characters is joined to non-empty text: title "Trip" and
                    // text "Bring water" give "Trip: Bring water". A title of 20 or more
                    // characters, or empty text, shows the title alone.
                    previewText = post.getAsJsonPrimitive("title").getAsString().length() < 20 && !post.getAsJsonPrimitive("text").getAsString().isEmpty()
                            ? post.getAsJsonPrimitive("title").getAsString() + ": " + post.getAsJsonPrimitive("text").getAsString() : post.getAsJsonPrimitive("title").getAsString();
                } else if (!post.getAsJsonPrimitive("text").getAsString().isEmpty()) {
                    itemView.descriptionLayout.setVisibility(View.VISIBLE);
                    itemView.quoteView.setVisibility(View.VISIBLE);
                    previewText = post.getAsJsonPrimitive("text").getAsString();
                } else {
                    itemView.descriptionLayout.setVisibility(View.GONE);
                    itemView.quoteView.setVisibility(View.GONE);
                }
                // image takes precedence over preview_image. The video icon shows only when a
                // thumbnail is shown and is_video is true.
                if (!post.getAsJsonPrimitive("image").getAsString().isEmpty()) {
                    itemView.videoIconView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                    itemView.imageLayout.setVisibility(View.VISIBLE);
                    itemView.thumbnailView.setVisibility(View.VISIBLE);
                    String imageUrl = post.getAsJsonPrimitive("image").getAsString();
                    ImageUtils.toOptimalUrl(imageUrl);
                    // A gif extension passes true as the last argument to loadUrlWithThumbnail.
                    // Any other extension passes false.
                    if (TextFormatter.getFileExtension(imageUrl).equals("gif")) {
                        ImageUtils.loadUrlWithThumbnail(itemView.getContext(), imageUrl, itemView.thumbnailView, true);
                    } else {
                        ImageUtils.loadUrlWithThumbnail(itemView.getContext(), imageUrl, itemView.thumbnailView, false);
                    }
                } else if (!post.getAsJsonPrimitive("preview_image").getAsString().isEmpty()) {
                    itemView.videoIconView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                    itemView.imageLayout.setVisibility(View.VISIBLE);
                    itemView.thumbnailView.setVisibility(View.VISIBLE);
                    String imageUrl = post.getAsJsonPrimitive("preview_image").getAsString();
                    ImageUtils.loadUrlSafe(itemView.getContext(), imageUrl, itemView.thumbnailView);
                } else {
                    // With neither image field set, the thumbnail and video icon are hidden, but
                    // imageLayout keeps whatever visibility it already had.
                    itemView.thumbnailView.setVisibility(View.GONE);
                    itemView.videoIconView.setVisibility(View.GONE);
                }
            }
            if (itemView.notification.has("meetup")) {
                JsonObject meetup = itemView.notification.getAsJsonObject("meetup");
                boolean isVideo = meetup.getAsJsonPrimitive("is_video").getAsBoolean();
                // An empty meetup title falls through to the text-only branch.
                if (!meetup.getAsJsonPrimitive("title").getAsString().isEmpty()) {
                    itemView.descriptionLayout.setVisibility(View.VISIBLE);
                    itemView.quoteView.setVisibility(View.VISIBLE);
                    // Same joining rule as posts: a title under 20 characters plus non-empty text
                    // becomes "title: text".
                    previewText = meetup.getAsJsonPrimitive("title").getAsString().length() < 20 && !meetup.getAsJsonPrimitive("text").getAsString().isEmpty()
                            ? meetup.getAsJsonPrimitive("title").getAsString() + ": " + meetup.getAsJsonPrimitive("text").getAsString() : meetup.getAsJsonPrimitive("title").getAsString();
                } else if (!meetup.getAsJsonPrimitive("text").getAsString().isEmpty()) {
                    itemView.descriptionLayout.setVisibility(View.VISIBLE);
                    itemView.quoteView.setVisibility(View.VISIBLE);
                    previewText = meetup.getAsJsonPrimitive("text").getAsString();
                } else {
                    itemView.descriptionLayout.setVisibility(View.GONE);
                    itemView.quoteView.setVisibility(View.GONE);
                }
                // Meetup images load with loadUrlSafe for every extension, with no gif check.
                if (!meetup.getAsJsonPrimitive("image").getAsString().isEmpty()) {
                    itemView.imageLayout.setVisibility(View.VISIBLE);
                    itemView.videoIconView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                    itemView.thumbnailView.setVisibility(View.VISIBLE);
                    String imageUrl = meetup.getAsJsonPrimitive("image").getAsString();
                    ImageUtils.loadUrlSafe(itemView.getContext(), imageUrl, itemView.thumbnailView);
                } else if (!meetup.getAsJsonPrimitive("preview_image").getAsString().isEmpty()) {
                    itemView.videoIconView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                    itemView.thumbnailView.setVisibility(View.VISIBLE);
                    itemView.imageLayout.setVisibility(View.VISIBLE);
                    String imageUrl = meetup.getAsJsonPrimitive("preview_image").getAsString();
                    ImageUtils.loadUrlSafe(itemView.getContext(), imageUrl, itemView.thumbnailView);
                } else {
                    itemView.thumbnailView.setVisibility(View.GONE);
                    itemView.videoIconView.setVisibility(View.GONE);
                    // Without an image, the quote is capped at the description layout's current
                    // width. getWidth returns 0 if that layout has not been laid out yet.
                    itemView.quoteView.setMaxWidth(itemView.descriptionLayout.getWidth());
                }
            }
        }
        // This runs for every listed type, so a card recycled from a preview row is reset to empty
        // text when this row has none.
        itemView.quoteView.setText(previewText);
        itemView.timestampView.setVisibility(View.VISIBLE);
        // created is parsed by TimeUtils.parseDate and turned into relative text by
        // TimeUtils.getTimeAgo.
        String timeAgo = TimeUtils.getTimeAgo(TimeUtils.parseDate(itemView.notification.getAsJsonPrimitive("created").getAsString()));
        itemView.timestampView.setTypeface(FenrozaApp.defaultTypeface);
        itemView.timestampView.setText(timeAgo);
        // Setting the limit to Integer.MAX_VALUE clears any line limit a recycled card carried, so
        // the whole message is shown.
        itemView.messageView.setMaxLines(Integer.MAX_VALUE);
        itemView.messageView.setEllipsize(TextUtils.TruncateAt.END);
        // message_text_urlized holds HTML markup, rendered into styled text by
        // TextFormatter.fromHtml.
        String message = itemView.notification.getAsJsonPrimitive("message_text_urlized").getAsString();
        itemView.messageView.setText(TextFormatter.fromHtml(message));
        // Runs after notificationType, mergeCount, title and isSystemNotification are all stored
        // on the card.
        itemView.updateNotificationIcon();

        // Read notifications are faded out
        if (itemView.notification.getAsJsonPrimitive("is_read").getAsBoolean()) {
            // A read row gets 0.6 alpha, the flat shadow drawable, zero elevation and an INVISIBLE
            // divider that keeps its space. The return skips the unread styling.
            itemView.backgroundLayout.setAlpha(0.6f);
            itemView.backgroundLayout.setBackground(itemView.getResources()
                    .getDrawable(com.makefriends.status.video.R.drawable.custom_feed_post_shadow_1));
            // View.setElevation exists only from API level 21, hence the runtime version check.
            if (Build.VERSION.SDK_INT >= 21) {
                itemView.backgroundLayout.setElevation(0f);
            }
            itemView.lineView.setVisibility(View.INVISIBLE);
            return;
        }
        // Unread styling restores every property the read branch changes, because one card can be
        // reused for read and unread items.
        itemView.backgroundLayout.setAlpha(1.0f);
        itemView.backgroundLayout.setBackground(itemView.getResources()
                .getDrawable(com.makefriends.status.video.R.drawable.custom_notification_shadow));
        if (Build.VERSION.SDK_INT >= 21) {
            itemView.backgroundLayout.setElevation(2.0f);
        }
        itemView.lineView.setVisibility(View.VISIBLE);
    }
}
