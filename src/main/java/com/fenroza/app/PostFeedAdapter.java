/*
 * Feeds post items, held as Gson JSON objects, to a RecyclerView between the header and footer
 * rows of its base adapter. Content comes from two arrays in order: first the server items loaded
 * from a response, then the new items added locally through addPost or addPostFromMap. A content
 * position maps into the second array by subtracting the server item count. Each row is a
 * PostCommentView bound to one item plus the shared post type and topic, and view events go out
 * through the PostFeedListener. An adapter position here is the content position plus
 * getHeaderCount.
 */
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

public class PostFeedAdapter extends HeaderFooterRecyclerAdapter {
    private static final String TAG = "auc";
    private Context context;
    private String sourceType;
    private String sourceId;
    private PostFeedListener listener;
    /**
     * Items from the server, replaced wholesale by setItems and prependItems and grown by
     * appendItems.
     */
    JsonArray serverItems;
    /**
     * Posts added locally, shown after all server items, and emptied by setItems and
     * clearNewItems.
     */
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
        // Reads the item's id primitive as a long, and Gson parses ids that addPostFromMap stored
        // as text.
        return getItem(position).getAsJsonPrimitive("id").getAsLong();
    }

    @Override
    public final void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Content positions 0 to 4 report not visible and any later position reports visible, on
        // every bind.
        if(position < 5){
          listener.onVisibilityChanged(false);
        }else {
          listener.onVisibilityChanged(true);
        }
        PostCommentView postView = (PostCommentView) holder.itemView;
        // Type and topic are set again on every bind, so changes to these fields reach recycled
        // views.
        postView.setPostType(postType);
        postView.setPostTopicObj(postTopic);
        postView.bindComment(getItem(position), position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        PostCommentView postView = new PostCommentView(context, listener, sourceType, sourceId);
        postView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        postView.setPostType(postType);
        return new RecyclerView.ViewHolder(postView) {};
    }

    @Override
    public final int getContentCount() {
        return serverItems.size() + newItems.size();
    }

    /**
     * Converts a post held as nested HashMaps into the JSON shape the feed binds, then appends it
     * through addPost. Numeric and boolean values are stored as their toString text, so a missing
     * or null value for those keys throws NullPointerException. Text values are cast to String,
     * and Gson stores a null one as JSON null. Any other key in the map is dropped.
     */
    public final void addPostFromMap(HashMap post) {
        HashMap createdBy = (HashMap) post.get("created_by");
        JsonObject createdByObj = new JsonObject();
        createdByObj.addProperty("id", createdBy.get("id").toString());
        createdByObj.addProperty("popularity", createdBy.get("popularity").toString());
        createdByObj.addProperty("profile_picture", (String) createdBy.get("profile_picture"));
        createdByObj.addProperty("first_name", (String) createdBy.get("first_name"));
        createdByObj.addProperty("last_name", (String) createdBy.get("last_name"));
        createdByObj.addProperty("gender", (String) createdBy.get("gender"));
        createdByObj.addProperty("profile_picture_large", (String) createdBy.get("profile_picture_large"));
        createdByObj.addProperty("education_name", (String) createdBy.get("education_name"));
        createdByObj.addProperty("credits", createdBy.get("credits").toString());
        createdByObj.addProperty("work_name", (String) createdBy.get("work_name"));
        createdByObj.addProperty("age", createdBy.get("age").toString());
        createdByObj.addProperty("username", (String) createdBy.get("username"));
        createdByObj.addProperty("location", (String) createdBy.get("location"));
        createdByObj.addProperty("remaining_credits", createdBy.get("remaining_credits").toString());
        createdByObj.addProperty("last_login_time", createdBy.get("last_login_time").toString());
        createdByObj.addProperty("type", (String) createdBy.get("type"));

        // is_admin is copied only when the key is present, and it is kept as a JSON boolean rather
        // than as text.
        if (createdBy.containsKey("is_admin")) {
            boolean isAdmin = (boolean) createdBy.get("is_admin");
            createdByObj.addProperty("is_admin", isAdmin);
        }

        List<HashMap> userMentions = (List<HashMap>) post.get("user_mentions");
        JsonArray userMentionsArray = new JsonArray();
        // Without user_mentions the item still gets an empty mentions array.
        if (userMentions != null) {
            for (HashMap mention : userMentions) {
                JsonObject mentionObj = new JsonObject();
                mentionObj.addProperty("length", mention.get("length").toString());
                mentionObj.addProperty("type", mention.get("type").toString());
                mentionObj.addProperty("id", mention.get("id").toString());
                mentionObj.addProperty("offset", mention.get("offset").toString());
                userMentionsArray.add(mentionObj);
            }
        }

        JsonObject newItem = new JsonObject();
        newItem.add("created_by", createdByObj);
        newItem.add("user_mentions", userMentionsArray);
        newItem.addProperty("preview_image", (String) post.get("preview_image"));
        newItem.addProperty("preview_source", (String) post.get("preview_source"));
        newItem.addProperty("percentage_match", post.get("percentage_match").toString());
        newItem.addProperty("timestamp", (String) post.get("timestamp"));
        newItem.addProperty("urlized_text", (String) post.get("urlized_text"));
        newItem.addProperty("is_video", post.get("is_video").toString());
        newItem.addProperty("num_likes", post.get("num_likes").toString());
        newItem.addProperty("liked_by_user", post.get("liked_by_user").toString());
        newItem.addProperty("id", post.get("id").toString());

        newItem.addProperty("text", (String) post.get("text"));
        newItem.addProperty("preview_title", (String) post.get("preview_title"));
        newItem.addProperty("preview_link", (String) post.get("preview_link"));
        newItem.addProperty("percentage_match_in_topic", post.get("percentage_match_in_topic").toString());

        addPost(newItem);
    }

    /**
     * Appends to the new items and announces the insertion. The row that was last before the add
     * is marked changed first, so it rebinds. With 2 headers and 3 items, position 4 is changed
     * and then position 5 is inserted.
     */
    public final void addPost(JsonObject post) {
        if (getContentCount() > 0) {
            notifyItemChanged(getHeaderCount() + getContentCount() - 1);
        }
        newItems.add(post);
        notifyItemInserted(getHeaderCount() + getContentCount() - 1);
    }

    /**
     * i is a content position without headers. The items are rebuilt with item at i, and all
     * other items keep their order.
     */
    public final void replaceItemAt(JsonElement item, int i) {
        // When i falls inside the server items, that array is rebuilt with item at i. With 3
        // server items, i = 2 replaces the last one.
        if (serverItems != null && serverItems.size() > i) {
            ArrayList<JsonElement> respArrayList = new ArrayList<JsonElement>();
            for (int j = 0; j < serverItems.size(); j++) {
                respArrayList.add(serverItems.get(j));
            }
            serverItems = new JsonArray();
            for (int j = 0; j < respArrayList.size(); j++) {
                if (i == j) {
                    serverItems.add(item);
                } else {
                    serverItems.add(respArrayList.get(j));
                }
            }
            notifyItemChanged(getHeaderCount() + i);
        } else if (newItems != null && getContentCount() >= i) {

            ArrayList<JsonElement> respArrayList = new ArrayList<JsonElement>();
            for (int j = 0; j < newItems.size(); j++) {
                respArrayList.add(newItems.get(j));
            }
            newItems = new JsonArray();
            for (int j = 0; j < respArrayList.size(); j++) {
                // new items follow the server items, so shift the position
                if (i - serverItems.size() == j) {
                    newItems.add(item);
                } else {
                    newItems.add(respArrayList.get(j));
                }
            }
            notifyItemChanged(getHeaderCount() + i);
        }
    }

    /**
     * Starts over with the given server items and no new items. No change notification is sent
     * here, so the caller must refresh the view.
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
        if (pos < serverItems.size()) {
            resp = serverItems.get(pos);
        } else if (pos < getContentCount()) {
            resp = newItems.get(pos - serverItems.size());
        }
        return resp != null ? resp.getAsJsonObject() : null;
    }

    /**
     * Prepends new items to existing items
     */
    public final void prependItems(JsonArray items) {
        // The existing server items are copied out so the array can be rebuilt with the given
        // items first and the old ones after them, in their old order.
        ArrayList<JsonElement> oldItems = new ArrayList<JsonElement>();
        for (int i = 0; i < serverItems.size(); i++) {
            oldItems.add(serverItems.get(i));
        }
        serverItems = new JsonArray();
        serverItems.addAll(items);
        for (JsonElement r : oldItems) {
            serverItems.add(r);
        }
        // Every position shifts, so the whole data set is reported changed.
        notifyDataSetChanged();
    }

    /**
     * Appends new items to existing items
     */
    public final void appendItems(JsonArray items) {
        // Adds to the end of the server items, which still come before any new items.
        serverItems.addAll(items);
        notifyDataSetChanged();
    }

    public final void clearNewItems() {
        // Nothing is notified or replaced when there are no new items. Otherwise the range notice
        // is sent before the array is emptied.
        int lastItemsCount = newItems.size();
        if (lastItemsCount > 0) {
            notifyItemRangeRemoved(getItemCount() - lastItemsCount - 1, lastItemsCount);
            newItems = new JsonArray();
        }
    }
}
