package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.fenroza.app.datamodel.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Content is the server items followed by locally added new items. Content positions leave out
 * headers, so every notify call adds getHeaderCount().
 */
public class PostFeedAdapter extends HeaderFooterRecyclerAdapter {
    private static final String TAG = "auc";
    private Context context;
    private String sourceType;
    private String sourceId;
    private PostFeedListener listener;
    JsonArray serverItems;
    JsonArray newItems;

    String postType;

    JsonObject postTopic;

    public static interface PostFeedListener {
        void onUserClicked(User user);
        void onActionToggled(String action, boolean isOn);
        void onVisibilityChanged(boolean isVisible);
    }

    public PostFeedAdapter(Context context, JsonArray items, String sourceType, String sourceId, PostFeedListener listener) {
        this.context = context;
        this.serverItems = items;
        this.sourceType = sourceType;
        this.sourceId = sourceId;
        this.listener = listener;
        newItems = new JsonArray();
    }

    @Override
    public long getItemId(int position) {
        // Past the last content position getItem returns null, and this call then throws.
        return getItem(position).d("id").f();
    }

    @Override
    public final void onBindContentViewHolder(RecyclerView.v holder, int position) {
        // Positions below 5 report not visible and later ones report visible. The listener is
        // called on every bind, not only when the state changes.
        if(position < 5){
          listener.onVisibilityChanged(false);
        }else {
          listener.onVisibilityChanged(true);
        }
        PostCommentView postView = (PostCommentView) holder.itemView;
        // Views are reused, so type and topic are set again on every bind before the comment is
        // bound.
        postView.setPostType(postType);
        postView.setPostTopicObj(postTopic);
        postView.bindComment(getItem(position), position);
    }

    @Override
    public final RecyclerView.v onCreateContentViewHolder(ViewGroup parent, int viewType) {
        PostCommentView postView = new PostCommentView(context, listener, sourceType, sourceId);
        postView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        postView.setPostType(postType);
        return new RecyclerView.v(postView) {};
    }

    @Override
    public final int getContentCount() {
        return serverItems.a() + newItems.a();
    }

    /**
     * Every key read through toString() must be present and non-null, or this throws. Keys cast to
     * String may be absent and are passed on as null.
     */
    public final void addPostFromMap(HashMap post) {
        HashMap createdBy = (HashMap) post.get("created_by");
        JsonObject createdByObj = new JsonObject();
        createdByObj.a("id", createdBy.get("id").toString());
        createdByObj.a("popularity", createdBy.get("popularity").toString());
        createdByObj.a("profile_picture", (String) createdBy.get("profile_picture"));
        createdByObj.a("first_name", (String) createdBy.get("first_name"));
        createdByObj.a("last_name", (String) createdBy.get("last_name"));
        createdByObj.a("gender", (String) createdBy.get("gender"));
        createdByObj.a("profile_picture_large", (String) createdBy.get("profile_picture_large"));
        createdByObj.a("education_name", (String) createdBy.get("education_name"));
        createdByObj.a("credits", createdBy.get("credits").toString());
        createdByObj.a("work_name", (String) createdBy.get("work_name"));
        createdByObj.a("age", createdBy.get("age").toString());
        createdByObj.a("username", (String) createdBy.get("username"));
        createdByObj.a("location", (String) createdBy.get("location"));
        createdByObj.a("remaining_credits", createdBy.get("remaining_credits").toString());
        createdByObj.a("last_login_time", createdBy.get("last_login_time").toString());
        createdByObj.a("type", (String) createdBy.get("type"));

        // is_admin is optional. When present it must be a Boolean, or the unboxing cast throws.
        if (createdBy.containsKey("is_admin")) {
            boolean isAdmin = (boolean) createdBy.get("is_admin");
            createdByObj.a("is_admin", isAdmin);
        }

        List<HashMap> userMentions = (List<HashMap>) post.get("user_mentions");
        JsonArray userMentionsArray = new JsonArray();
        // A missing mentions list is skipped, and the post still gets its own user_mentions entry.
        if (userMentions != null) {
            for (HashMap mention : userMentions) {
                JsonObject mentionObj = new JsonObject();
                mentionObj.a("length", mention.get("length").toString());
                mentionObj.a("type", mention.get("type").toString());
                mentionObj.a("id", mention.get("id").toString());
                mentionObj.a("offset", mention.get("offset").toString());
                userMentionsArray.a(mentionObj);
            }
        }

        JsonObject newItem = new JsonObject();
        newItem.a("created_by", createdByObj);
        newItem.a("user_mentions", userMentionsArray);
        newItem.a("preview_image", (String) post.get("preview_image"));
        newItem.a("preview_source", (String) post.get("preview_source"));
        newItem.a("percentage_match", post.get("percentage_match").toString());
        newItem.a("timestamp", (String) post.get("timestamp"));
        newItem.a("urlized_text", (String) post.get("urlized_text"));
        newItem.a("is_video", post.get("is_video").toString());
        newItem.a("num_likes", post.get("num_likes").toString());
        newItem.a("liked_by_user", post.get("liked_by_user").toString());
        newItem.a("id", post.get("id").toString());

        newItem.a("text", (String) post.get("text"));
        newItem.a("preview_title", (String) post.get("preview_title"));
        newItem.a("preview_link", (String) post.get("preview_link"));
        newItem.a("percentage_match_in_topic", post.get("percentage_match_in_topic").toString());

        // Goes through addPost so the row is placed after all existing content and the change is
        // notified.
        addPost(newItem);
    }

    public final void addPost(JsonObject post) {
        // This runs before newItems grows, so the index still points at the old last row. With a
        // header count of 1 and 3 items, that is position 3.
        if (getContentCount() > 0) {
            notifyItemChanged(getHeaderCount() + getContentCount() - 1);
        }
        newItems.a(post);
        notifyItemInserted(getHeaderCount() + getContentCount());
    }

    /**
     * i is a content position without headers. The items are rebuilt with resp1 at i, and all
     * other items keep their order.
     */
    public final void replaceItemAt(JsonElement resp1, int i) {
        if (serverItems != null && serverItems.a() > i) {
            ArrayList<JsonElement> respArrayList = new ArrayList<JsonElement>();
            for (int j = 0; j < serverItems.a(); j++) {
                respArrayList.add(serverItems.b(j));
            }
            // A new container is built, and the old one is never edited. Anyone still holding the
            // previous serverItems keeps the old contents.
            serverItems = new JsonArray();
            for (int j = 0; j < respArrayList.size(); j++) {
                if (i == j) {
                    serverItems.a(resp1);
                } else {
                    serverItems.a(respArrayList.get(j));
                }
            }
            notifyItemChanged(getHeaderCount() + i);
        } else if (newItems != null && getContentCount() >= i) {

            ArrayList<JsonElement> respArrayList = new ArrayList<JsonElement>();
            for (int j = 0; j < newItems.a(); j++) {
                respArrayList.add(newItems.b(j));
            }
            newItems = new JsonArray();
            for (int j = 0; j < respArrayList.size(); j++) {
                // new items follow the server items, so shift the position
                if (i - serverItems.a() == j) {
                    newItems.a(resp1);
                } else {
                    newItems.a(respArrayList.get(j));
                }
            }
            notifyItemChanged(getHeaderCount() + i);
        }
    }

    /**
     * This sends no notification. The caller has to refresh the adapter after replacing the items
     * and dropping the local ones.
     */
    public final void setItems(JsonArray items) {
        this.serverItems = items;
        newItems = new JsonArray();
    }

    /**
     * Returns null if the position is past the last item
     */
    public final JsonObject getItem(int pos) {
        JsonElement resp = null;
        if (pos < serverItems.a()) {
            resp = serverItems.b(pos);
        } else if (pos < getContentCount()) {
            resp = newItems.b(pos - serverItems.a());
        }
        return resp != null ? resp.i() : null;
    }

    /**
     * Prepends new items to existing items
     */
    public final void prependItems(JsonArray items) {
        // Old items are copied out first because serverItems is swapped for a new container. The
        // prepended items then come before them.
        ArrayList<JsonElement> oldItems = new ArrayList<JsonElement>();
        for (int i = 0; i < serverItems.a(); i++) {
            oldItems.add(serverItems.b(i));
        }
        serverItems = new JsonArray();
        serverItems.a(items);
        for (JsonElement r : oldItems) {
            serverItems.a(r);
        }
        // Every existing position shifts, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    /**
     * Appends new items to existing items
     */
    public final void appendItems(JsonArray items) {
        serverItems.a(items);
        // Appended server items go before the new items, which moves the new items' positions as
        // well.
        notifyDataSetChanged();
    }

    public final void clearNewItems() {
        int lastItemsCount = newItems.a();
        // When lastItemsCount is zero, nothing is notified or replaced.
        if (lastItemsCount > 0) {
            notifyItemRangeRemoved(getItemCount() - lastItemsCount - 1, lastItemsCount);
            newItems = new JsonArray();
        }
    }
}
