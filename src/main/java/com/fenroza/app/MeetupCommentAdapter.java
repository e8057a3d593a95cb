/*
 * Feeds meetup comments to a RecyclerView, treating confirmed comments followed by pending ones as
 * a single content sequence. Comments arrive either as Gson arrays or as a HashMap, are turned
 * into MessageStatus objects and appended; only addCommentsAndRefresh notifies the view itself.
 * getContentItemViewType picks the card for each position: 2 for system messages
 * (MeetupAutomatedCard), 1 for the current user's own comments (right-aligned MeetupCommentCard)
 * and 0 for everyone else (left-aligned). Binding an automated card builds hashtag and mention
 * spans and starts the match lookup. When online status display is on, it also moves a Firebase
 * value listener onto the commenter's status node.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class MeetupCommentAdapter extends HeaderFooterRecyclerAdapter {
    private Context context;
    /**
     * Confirmed comments come first in content order; this list is public and the add methods
     * append to it without notifying.
     */
    public ArrayList<MessageStatus> comments = new ArrayList<>();
    /**
     * Shown after every confirmed comment; in this class only clearPendingComments empties it.
     */
    public final ArrayList<MessageStatus> pendingComments;

    public MeetupCommentAdapter(Context context) {
        this.context = context;
        pendingComments = new ArrayList<>();
    }

    @Override
    public final void onBindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type test mirrors onCreateContentViewHolder, so a type-2 position always holds a
        // MeetupAutomatedCard.
        if (getContentItemViewType(position) == 2) {
            MeetupAutomatedCard card = (MeetupAutomatedCard) holder.itemView;
            MessageStatus comment = (MessageStatus) getItem(position);
            Context context = card.getContext();
            // Must be set before getMatchDetails below and before any click, since both read
            // card.comment.
            card.comment = comment;
            ImageUtils.loadUrlSafe(context, comment.getUserPic(), card.profileImage);
            card.nameView.setText(comment.getName());
            String messageText = comment.getMessage();
            messageText = TextFormatter.formatMessage(messageText);
            // Hashtag ranges are found in the same plain text that becomes linkedText, so each
            // int[] start/end pair indexes the spannable correctly.
            final ArrayList<int[]> hashtags = HashtagSpan.findHashtags(TextFormatter.fromHtml(messageText).toString());
            SpannableString linkedText = new SpannableString(TextFormatter.fromHtml(messageText));
            for (int i = 0; i < hashtags.size(); i++) {
                int[] tag = hashtags.get(i);
                linkedText.setSpan(new HashtagSpan(context), tag[0], tag[1], 0);
            }
            // Mention spans are layered onto the text that already carries the hashtag spans.
            final SpannableString commentText = MentionSpan.applyMentionSpans(card.getContext(), linkedText,
                    " meetup comment ", comment.getId(), comment.getMentions());
            ViewUtils.setLinkedText(context, card.messageView, commentText);
            String timestamp = card.comment.getTimestampStr();
            Date time = TimeUtils.parseDate(timestamp);
            card.timestampView.setText(TimeUtils.getShortDateOrTime(time));
            // Runs on every bind; the card clears the previous user's ring and label before it
            // requests the new value.
            card.getMatchDetails();

            // Listen to the commenter's online status
            if (AppPrefs.isShowUserOnlineStatus()) {

                // Holders are recycled, so the old listener is removed first; otherwise it would
                // keep setting this card's indicator from the previous commenter's status.
                if (card.statusReference != null) {
                    card.statusReference.removeEventListener(card.statusListener);
                }
                card.statusReference = FirebaseDatabase.getInstance()
                        .getReferenceFromUrl("https://status-db.example/users/" + card.comment.getUserId() + "/status");
                card.statusListener = new ValueEventListener() {
                    @Override
                    public final void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.getValue() != null) {
                            // Ignores snapshots for any reference other than the card's current
                            // one. This listener is never removed after its first value, so the
                            // indicator follows later status changes.
                            if (card.statusReference.getRef().equals(snapshot.ref)) {
                                String status = snapshot.getValue().toString();
                                card.onlineIndicator.setVisibility("Online".equals(status) ? View.VISIBLE : View.INVISIBLE);
                            }
                        }
                    }

                    @Override
                    public final void onCancelled(DatabaseError error) {
                        // INVISIBLE keeps the indicator's space, whereas GONE is used when the
                        // feature is turned off.
                        card.onlineIndicator.setVisibility(View.INVISIBLE);
                    }
                };
                card.statusReference.addValueEventListener(card.statusListener);
            } else {
                card.onlineIndicator.setVisibility(View.GONE);
            }
        } else {
            MeetupCommentCard card = (MeetupCommentCard) holder.itemView;
            MessageStatus comment = (MessageStatus) getItem(position);
            card.bind(comment);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        View card;
        if (viewType == 2) {
            card = new MeetupAutomatedCard(context);
        } else {
            // View type 1, the current user's own comment, selects the right-aligned layout.
            card = new MeetupCommentCard(context, viewType == 1);
        }
        card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // ViewHolder is abstract, so an empty anonymous subclass is enough; binding works only
        // through itemView.
        return new RecyclerView.ViewHolder(card) {
        };
    }

    @Override
    public final int getContentCount() {
        // Counts content items only; with 3 confirmed and 2 pending comments this returns 5.
        return comments.size() + pendingComments.size();
    }

    @Override
    public final int getContentItemViewType(int position) {

        // The position must be below getContentCount, because getItem returns null past that.
        MessageStatus newComment = (MessageStatus) getItem(position);

        // The system flag is checked first, so a system message posted under the current user's id
        // still gets the automated card.
        if (newComment.isSystemMessage) {
            return 2;
        } else if (AppPrefs.isCurrentUserId(newComment.getUserId())) {
            // Right aligned comment
            return 1;
        }
        // Left aligned comment
        return 0;
    }

    /**
     * With 3 confirmed and 2 pending comments, positions 0–2 map to comments, 3 and 4 map to
     * pendingComments 0 and 1, and 5 returns null.
     */
    public final Object getItem(int position) {
        if (position < comments.size()) {
            return comments.get(position);
        }
        if (position < getContentCount()) {
            return pendingComments.get(position - comments.size());
        }
        return null;
    }

    private static MessageStatus parseComment(JsonObject json) {
        // The display name is first and last name joined by one space. is_system_generated is read
        // only when json.has reports it, otherwise false.
        JsonObject creator = json.getAsJsonObject("created_by");
        // Expects text, id and timestamp at the top level, and id, first_name, last_name and
        // profile_picture inside created_by. The type is always set to an empty string.
        String text = json.getAsJsonPrimitive("text").getAsString();
        String id = json.getAsJsonPrimitive("id").getAsString();
        String timestamp = json.getAsJsonPrimitive("timestamp").getAsString();
        String userId = creator.getAsJsonPrimitive("id").getAsString();
        String name = creator.getAsJsonPrimitive("first_name").getAsString();
        name = name + " " + creator.getAsJsonPrimitive("last_name").getAsString();
        String profilePic = creator.getAsJsonPrimitive("profile_picture").getAsString();
        JsonArray mentions = json.getAsJsonArray("user_mentions");
        MessageStatus comment = new MessageStatus();
        comment.setUserId(userId);
        comment.setId(id);
        comment.setName(name);
        comment.setUserPic(profilePic);
        comment.setMessage(text);
        comment.setTimestampStr(timestamp);
        comment.setType("");
        comment.setMentions(mentions);
        boolean isSystemMessage = false;
        if (json.has("is_system_generated")) {
            isSystemMessage = json.getAsJsonPrimitive("is_system_generated").getAsBoolean();
        }
        comment.isSystemMessage = isSystemMessage;
        return comment;
    }

    /**
     * Only appends; the caller must notify the adapter afterwards.
     */
    public final void addComments(JsonArray json) {
        for (int i = 0; i < json.size(); i++) {
            comments.add(parseComment((JsonObject) json.get(i)));
        }
    }

    public final void addCommentsAndRefresh(JsonArray json) {
        // Every element is parsed before any is added, so an element that throws during parsing
        // leaves comments unchanged; one notifyDataSetChanged then covers the whole batch.
        ArrayList<MessageStatus> newComments = new ArrayList<>(json.size());
        for (int i = 0; i < json.size(); i++) {
            newComments.add(parseComment((JsonObject) json.get(i)));
        }
        comments.addAll(newComments);
        notifyDataSetChanged();
    }

    /**
     * Builds a comment from a map that uses the same keys as the JSON form, turning each value
     * into a string, and appends it without notifying. Unlike parseComment, it sets no id.
     */
    public final void addCommentFromMap(HashMap json) {
        ArrayList<MessageStatus> comments = this.comments;
        HashMap profile = (HashMap) json.get("created_by");
        String description = json.get("text").toString();
        String mTimeStamp = json.get("timestamp").toString();
        String user_id = profile.get("id").toString();
        String first_name = profile.get("first_name").toString();
        String last_name = profile.get("last_name").toString();
        String profile_picture = profile.get("profile_picture").toString();

        // Each mention becomes a JsonObject with length, type, id and offset all stored as
        // strings, so MentionSpan receives a JsonArray just as it does for JSON-parsed comments.
        List array = (List) json.get("user_mentions");
        JsonArray jsarray = new JsonArray();

        // A missing user_mentions list produces an empty mentions array.
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {

                HashMap jsonTemp = (HashMap) array.get(i);

                JsonObject temp = new JsonObject();
                temp.addProperty("length", jsonTemp.get("length").toString());
                temp.addProperty("type", jsonTemp.get("type").toString());
                temp.addProperty("id", jsonTemp.get("id").toString());
                temp.addProperty("offset", jsonTemp.get("offset").toString());
                jsarray.add(temp);

            }
        }

        MessageStatus newComment = new MessageStatus();
        newComment.setUserId(user_id);
        String name = first_name;
        name = name + " " + last_name;
        newComment.setName(name);
        newComment.setUserPic(profile_picture);
        newComment.setMessage(description);
        newComment.setTimestampStr(mTimeStamp);
        newComment.setType("");
        newComment.setMentions(jsarray);

        newComment.isSystemMessage = false;
        // parseBoolean gives true only for "true" in any letter case, so a Boolean true or the
        // string "TRUE" counts, and anything else counts as false.
        if (json.containsKey("is_system_generated")) {
            newComment.isSystemMessage = Boolean.parseBoolean(json.get("is_system_generated").toString());
        }
        comments.add(newComment);
    }

    public final void addComment(MessageStatus comment) {
        comments.add(comment);
    }

    /**
     * Searches confirmed comments only, not pending ones, stopping at the first matching id. A
     * match at index 4 with one header returns 5, and no match returns -1.
     */
    public final int indexOfComment(String guid) {
        int commentIndex = -1;
        for (int i = 0; i < comments.size(); i++) {
            MessageStatus cell = comments.get(i);
            if (cell.getId().equals(guid)) {
                commentIndex = i;
                break;
            }
        }

        if (commentIndex >= 0) {
            return commentIndex + getHeaderCount();
        }
        return -1;
    }

    public final void clearPendingComments() {
        int deleteCount = pendingComments.size();
        if (deleteCount > 0) {
            // getItemCount is read before the clear, so it still includes the pending items when
            // the removal range is computed.
            notifyItemRangeRemoved(getItemCount() - deleteCount - 1, deleteCount);
            pendingComments.clear();
        }
    }
}
