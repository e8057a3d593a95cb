/*
 * Keeps a list of chat summaries that StoriesAdapter also reads. loadSummary fills the list from
 * the REST summary call, and then the socket events registered in connectSocket edit it. The
 * socket client calls the listeners, so each edit is posted to the view and applied there before
 * the adapter is notified. Summaries are matched by room id when moved to the front and by partner
 * user id when removed. connectSocket must run before events arrive, and moveToFront ignores
 * events until isInitialized is true.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.chat.ChatActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The stories row above the chat list: one bubble per one-to-one chat, kept current over the
 * socket (a new message or summary moves its chat to the front, an unfriend removes it). Empty
 * summaries pad a short row and show nothing.
 */
public class OneToOneChatHeaderView extends FrameLayout {
    /**
     * The one list that every edit changes. loadSummary and the listeners modify it in place and
     * never replace it, so a StoriesAdapter built over this same list sees each change.
     */
    public ArrayList<ChatSummary> summaries = new ArrayList<>();
    public View rootView;
    public RecyclerView usersList;
    public StoriesAdapter adapter;
    /**
     * Set by connectSocket from the application's socket client, and onConnect emits through it,
     * so connectSocket must run before any socket event.
     */
    public Socket socket;
    /**
     * moveToFront drops every summary event while this is false, so the owner must set it to true
     * before live updates can show.
     */
    public boolean isInitialized = false;

    /**
     * Runs on every connect the client reports, so the join is sent again after a reconnect.
     */
    public Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            socket.emit("join_summary", AppPrefs.getUserId());
        }
    };
    public Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        }
    };
    public Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        }
    };
    /**
     * Every update_summary payload goes to moveToFront, and a payload that is not a JSONObject
     * throws ClassCastException at this cast.
     */
    public Emitter.Listener onUpdateSummary = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            moveToFront((JSONObject) args[0]);
        }
    };
    public Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            JSONObject json = (JSONObject) args[0];
            // A message without partner_user_id leaves the row unchanged.
            if (json != null && json.has("partner_user_id")) {
                moveToFront(json);
            }
        }
    };
    public Emitter.Listener onUnFriend = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final JSONObject json = (JSONObject) args[0];
            // The list is changed only inside posted runnables on the UI thread, so a removal
            // cannot interleave with a bind.
            post(new Runnable() {
                @Override
                public void run() {
                    String userId;
                    // A payload without user_id leaves the row as it is.
                    try {
                        userId = json.getString("user_id");
                    } catch (JSONException e) {
                        return;
                    }
                    // Removes only the first summary whose partner matches and then stops. For
                    // example, [A, B, C] unfriending B removes index 1, giving [A, C], and
                    // notifyItemRemoved(1) shifts C up one row.
                    for (int i = 0; i < summaries.size(); i++) {
                        if (userId.equals(summaries.get(i).getPartnerUserId())) {
                            summaries.remove(i);
                            if (adapter != null) {
                                adapter.notifyItemRemoved(i);
                            }
                            return;
                        }
                    }
                }
            });
        }
    };

    public OneToOneChatHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts a summary built from the payload at index 0, replacing any older summary with the same
     * room id so each chat appears once. For example, rooms [r1, r2, r3] with an event for r3 give
     * [r3, r1, r2], and an event for r4 gives [r4, r1, r2, r3].
     */
    private void moveToFront(final JSONObject json) {
        if (json == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!isInitialized) {
                    return;
                }
                // The new object replaces the old one outright, so the bubble shows only the
                // payload's fields, with no merge.
                ChatSummary summary = new ChatSummary(json);
                for (int i = 0; i < summaries.size(); i++) {
                    String roomId = summaries.get(i).getRoomId();
                    // Summaries with a null room id never match, so they stay in place and the new
                    // summary is added alongside them.
                    if (roomId != null && roomId.equals(summary.getRoomId())) {
                        summaries.remove(i);
                        break;
                    }
                }
                summaries.add(0, summary);
                if (adapter != null) {
                    // A full refresh is used because the item may be new or may have moved from
                    // any index.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Every listener is registered before connect() so that the first connect event already
     * reaches onConnect. connect_error and connect_timeout share one listener.
     */
    public void connectSocket() {
        socket = ((FenrozaApp) getContext().getApplicationContext()).getSocketClient();
        socket.on("connect", onConnect);
        socket.on("disconnect", onDisconnect);
        socket.on("connect_error", onConnectError);
        socket.on("connect_timeout", onConnectError);
        socket.on("update_summary", onUpdateSummary);
        socket.on("un_friend", onUnFriend);
        socket.on("new_message", onNewMessage);
        socket.connect();
    }

    /**
     * Reloads the row's first page of one-to-one summaries into the adapter.
     */
    public void loadSummary(final StoriesAdapter adapter, boolean swipeDown) {
        if (adapter == null) {
            return;
        }
        // This call loads only page 1 of the USER summaries for the signed-in user.
        ChatApiClient.getApi().getMessageSummaryByType(AppPrefs.getUserId(), "USER", 1, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                // A reply that isPassed rejects keeps the current rows, as a failed request does.
                if (!ChatApiClient.isPassed(apiResponse)) {
                    return;
                }
                JsonArray data = apiResponse.getAsJsonObject().getAsJsonArray("Summary");
                // The list is cleared before the refill, so the row holds exactly the fresh page
                // in its server order, and earlier moveToFront edits are dropped.
                summaries.clear();
                for (int i = 0; i < data.size(); i++) {
                    try {
                        // Each Gson object is turned into text and parsed again as an org.json
                        // JSONObject, the same type that socket payloads give ChatSummary.
                        summaries.add(new ChatSummary(new JSONObject(data.get(i).getAsJsonObject().toString())));
                    } catch (JSONException e) {
                        // an entry that is not an object is skipped
                    }
                }
                // This notifies the adapter passed in, which shows the change only if it wraps
                // this view's summaries list.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    public class StoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Held by reference and not copied, so it must be the view's summaries list for socket
         * edits to appear.
         */
        private final ArrayList<ChatSummary> items;

        public StoriesAdapter(ArrayList<ChatSummary> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout bubble = new LinearLayout(getContext());
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setGravity(Gravity.CENTER_HORIZONTAL);
            // 56 is converted by PixelUtils and used for both sides of the square picture.
            int size = PixelUtils.toPixels(getContext(), 56);
            // The picture is child 0 and the name is child 1. onBindViewHolder reads them by these
            // indexes, so this order must not change.
            bubble.addView(new ImageView(getContext()), new LinearLayout.LayoutParams(size, size));
            bubble.addView(new TextView(getContext()));
            return new GenericViewHolder(bubble);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ChatSummary summary = items.get(position);
            LinearLayout bubble = (LinearLayout) holder.itemView;
            ImageView picture = (ImageView) bubble.getChildAt(0);
            TextView name = (TextView) bubble.getChildAt(1);
            // A summary with no chat user binds as a blank bubble. The text, image and listener
            // are all cleared, because a recycled bubble would otherwise keep another chat's data
            // and click target.
            if (summary.getChatUser() == null) {
                name.setText("");
                picture.setImageDrawable(null);
                bubble.setOnClickListener(null);
                return;
            }
            name.setText(summary.getChatUser().getFirstName());
            ImageUtils.loadUrlSafe(getContext(), summary.getChatUser().getProfilePic(), picture);
            // The listener captures this position's summary and opens ChatActivity with its
            // partner user id under argUserID.
            bubble.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ChatActivity.class);
                    intent.putExtra("argUserID", summary.getPartnerUserId());
                    getContext().startActivity(intent);
                }
            });
        }
    }
}
