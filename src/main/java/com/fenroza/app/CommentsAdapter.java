/*
 * Shows a JsonArray of comment entries as PostCardView rows in a RecyclerView whose header and
 * footer handling comes from the superclass. Entries whose activity_type equals
 * PostActionTypes.joinMeetup are drawn here from their nested "meetup" object; all others are
 * passed to the card's bindPost. Every card gets the shared postsListener and one actionListener.
 * That listener opens delete or report confirmation dialogs, handing the work to the
 * click-listener classes, or starts CreateCommentActivity. The constructor keeps the caller's
 * array without copying it, and the delete listener removes entries from that same array.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenroza.app.features.comments.CreateCommentActivity;
import com.makefriends.status.video.R;

import java.util.ArrayList;

public final class CommentsAdapter extends HeaderFooterRecyclerAdapter {
    /**
     * The content list is indexed without header rows. It is changed in place by replaceItems,
     * removeItem and the delete listener.
     */
    public JsonArray items;
    /**
     * This is read only when a holder is created, so it must be set before the first cards are
     * made. Setting it later does not change cards that already exist.
     */
    public String cardType;
    Context context;
    PostActionListener postsListener;
    /**
     * One instance is shared by all cards. A callback with a position opens the delete dialog, one
     * with only an id opens the report dialog, and one with three strings opens the comment
     * editor.
     */
    private StringCallback actionListener = new StringCallback() {
        @Override
        public final void onItemSelectedAt(String commentId, int position) {
            // The fields are read at tap time, so the delete listener works on the same array the
            // adapter is showing at that moment.
            Context c = context;
            JsonArray data = items;
            PostActionListener postActionListener = postsListener;
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_comment_delete);
            TextView title = (TextView) dialog.findViewById(R.id.p_comment_delete_popup_message);
            TextView msg = (TextView) dialog.findViewById(R.id.p_comment_delete_popup_title);

            title.setText(context.getString(R.string.p_comment_delete_popup_delete_comment));
            msg.setText(context.getString(R.string.p_comment_delete_popup_delete_comment_title));
            Button cancel = (Button) dialog.findViewById(R.id.btnNo);

            Button proceed = (Button) dialog.findViewById(R.id.btnYes);
            // Yes hands off to DeleteCommentClickListener with this position. No only closes the
            // dialog.
            proceed.setOnClickListener(new DeleteCommentClickListener(commentId, data, position, postActionListener, c, dialog));
            cancel.setOnClickListener(new DeleteDialogCancelListener(dialog));
            dialog.show();
        }

        @Override
        public final void onItemSelected(final String commentId) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_comment_report);
            Button proceed = (Button) dialog.findViewById(R.id.btnYes);
            // The adapter is passed so the confirm listener can use the adapter's context for its
            // toast.
            proceed.setOnClickListener(new ReportConfirmClickListener(CommentsAdapter.this, commentId, dialog));

            Button cancel = (Button) dialog.findViewById(R.id.btnNo);
            cancel.setOnClickListener(new ReportCancelClickListener(CommentsAdapter.this, dialog));

            dialog.show();
        }

        @Override
        public final void onItemsChosen(String commentId, String commentText, String creatorUserId) {
            Intent intent = new Intent(context, CreateCommentActivity.class);
            intent.putExtra("referenceId", commentId);
            intent.putExtra("commentId", commentText);
            intent.putExtra("commentText", creatorUserId);
            context.startActivity(intent);
        }
    };

    public CommentsAdapter(Context context, JsonArray items, PostActionListener postsListener) {
        this.context = context;
        this.items = items;
        this.postsListener = postsListener;
    }

    @Override
    public final int getContentItemViewType(int position) {
        // All content rows share one view type and one holder class. Whether a row is a meetup or
        // a plain post is decided at bind time, not at creation.
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup viewGroup, int viewType) {
        // The card is built in code rather than inflated, so its layout params are set here: full
        // width, height that wraps its content.
        PostCardView v = new PostCardView(viewGroup.getContext());
        v.setCardType(cardType);
        v.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CommentViewHolder(v);
    }

    @Override
    public final void onBindContentViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // Listeners are set again on every bind because holders are reused across positions.
        final CommentViewHolder viewHolder = (CommentViewHolder) holder;
        viewHolder.card.setPostsListAdapterListener(postsListener);
        viewHolder.card.setCommentActionListener(actionListener);
        // pos is a content index, with header rows excluded. Each entry must be a JsonObject that
        // has "activity_type"; if the field is missing, get returns null and getAsString throws a
        // NullPointerException.
        final JsonObject postData = ((JsonObject) items.get(pos));
        final String type = postData.get("activity_type").getAsString();
        if (PostActionTypes.joinMeetup.equals(type)) {
            // Clears any post id left on the card from an earlier binding, then stores this
            // entry's data, position and meetup id on the card.
            viewHolder.card.postId = null;
            viewHolder.card.postData = postData;
            viewHolder.card.postPosition = pos;
            String typeTxt = postData.get("activity_type").getAsString();
            final Context context = viewHolder.card.getContext();
            JsonObject meetup = postData.getAsJsonObject("meetup");
            viewHolder.card.meetupId = meetup.get("id").getAsString();
            meetup.getAsJsonObject("topic").get("topic").getAsString();

            // The header is "Joined " plus the meetup's user_messaging_header. It passes through
            // fromHtml below, so it may contain HTML markup.
            typeTxt = "Joined " + meetup.get("user_messaging_header").getAsString();
            String extraBody = meetup.get("text").getAsString().trim();

            viewHolder.card.typeIcon.setImageResource(R.drawable.post_detail_meetlikeminded);
            viewHolder.card.topicText.setText(TextFormatter.fromHtml(typeTxt));
            extraBody = TextFormatter.formatText(extraBody);
            // Hashtags are found in the HTML-rendered text, so their offsets match the
            // SpannableString built from the same rendered text on the next line. Searching the
            // raw HTML would shift the offsets by the length of the tags.
            ArrayList<int[]> hashTagPositions = HashtagSpan.findHashtags(TextFormatter.fromHtml(extraBody).toString());
            SpannableString spanString = new SpannableString(TextFormatter.fromHtml(extraBody));
            for (int k = 0; k < hashTagPositions.size(); k++) {
                int[] indicies = hashTagPositions.get(k);
                int start = indicies[0];
                int end = indicies[1];
                spanString.setSpan(new HashtagSpan(context), start, end, 0);
            }

            // Mention spans are added on top of the hashtag spans, using the meetup's
            // user_mentions array.
            SpannableString final_span = MentionSpan.applyMentionSpans(viewHolder.card.getContext(), spanString, " meetup comment ", viewHolder.card.meetupId, meetup.getAsJsonArray("user_mentions"));
            // Emptiness is tested on the formatted body string. An empty body hides the text view,
            // so no blank gap is left.
            if (!extraBody.trim().equals("")) {
                ViewUtils.setLinkedText(context, viewHolder.card.bodyText, final_span);
                viewHolder.card.bodyText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.card.bodyText.setVisibility(View.GONE);
            }

            // The title is hidden first so a reused card never keeps an older title when this
            // meetup's title is blank. It is shown only after its spans are applied.
            viewHolder.card.titleText.setVisibility(View.GONE);
            String title = meetup.get("title").getAsString();
            if (title.trim().length() > 0) {
                ArrayList<int[]> titleHashTagPositions = HashtagSpan.findHashtags(title);
                SpannableString titleSpan = new SpannableString(title);
                for (int i = 0; i < titleHashTagPositions.size(); i++) {
                    int[] indicies = titleHashTagPositions.get(i);
                    titleSpan.setSpan(new HashtagSpan(viewHolder.card.getContext()), indicies[0], indicies[1], 0);
                }
                // The link movement method lets clickable spans in the title respond to taps.
                viewHolder.card.titleText.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.card.titleText.setText(titleSpan);
                viewHolder.card.titleText.setVisibility(View.VISIBLE);
            }

            viewHolder.card.timestampText.setText(TimeUtils.getTimeAgo(TimeUtils.parseDate(meetup.get("timestamp").getAsString())));

            // For meetup rows, the likes counter shows num_going.
            viewHolder.card.likesCountText.setText(TextFormatter.formatCount(meetup.get("num_going").getAsInt()));

            viewHolder.card.linkPreviewLayout.setVisibility(View.GONE);

            boolean isGoing = meetup.get("is_going").getAsBoolean();

            // Clearing the listener makes the like button do nothing on meetup cards and drops any
            // handler left from an earlier binding.
            viewHolder.card.likeButton.setOnClickListener(null);

            viewHolder.card.menuLayout.setVisibility(View.GONE);
        } else {
            viewHolder.card.bindPost(postData, pos);
        }
    }

    @Override
    public final int getContentCount() {
        // Only content items are counted. Header rows are offset separately, as removeItem shows.
        return items.size();
    }

    /**
     * The new items are added after the existing ones, not in their place, and then the whole list
     * is redrawn. For example, 10 current items plus 5 incoming gives 15.
     */
    public final void replaceItems(JsonArray items) {
        this.items.size();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    public final void removeItem(int index) {
        // An index at or beyond the size is ignored. The adapter position adds the header count,
        // so with one header, content index 2 is removed at adapter position 3.
        if (index < this.items.size()) {
            items.remove(index);
            notifyItemRemoved(index + getHeaderCount());
        }
    }

    /**
     * The item view must be a PostCardView, because the constructor casts it without checking.
     */
    static final class CommentViewHolder extends RecyclerView.ViewHolder {
        PostCardView card;

        public CommentViewHolder(View itemView) {
            super(itemView);
            card = (PostCardView) itemView;
        }
    }
}
