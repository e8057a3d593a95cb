/*
 * Adapter that turns a JSON array into rows under a header/footer base: each object becomes a
 * PeopleCardView bound to it, except objects whose type is RESULT_END, which get a view showing
 * the no-more-people message. Card select and deselect events are forwarded to the
 * PersonActionListener as onPersonSelected and onPersonAction.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.makefriends.status.video.R;

public class PeopleListAdapter extends HeaderFooterRecyclerAdapter {
    protected Context context;
    public JsonArray items;
    public PersonActionListener listener;
    public String source;

    public interface PersonActionListener {
        void onPersonSelected(String username);

        void onPersonAction(String username);
    }

    /**
     * This constructor leaves listener and source null, so card events are dropped by the null
     * checks in createPeopleCard.
     */
    protected PeopleListAdapter(Context context, JsonArray items) {
        this.context = context;
        this.items = items;
    }

    public PeopleListAdapter(Context context, JsonArray items, String source, PersonActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.source = source;
    }

    protected View createPeopleCard() {
        PeopleCardView peopleCardView = new PeopleCardView(context, source);
        peopleCardView.setPeopleCardListener(new PeopleCardView.PeopleCardListener() {
            @Override
            public void onSelect(String username) {
                if (listener != null) {
                    listener.onPersonSelected(username);
                }
            }

            @Override
            public void onDeselect(String username) {
                if (listener != null) {
                    listener.onPersonAction(username);
                }
            }
        });
        return peopleCardView;
    }

    protected void bindPeopleCard(View view, int position) {
        ((PeopleCardView) view).bind(((JsonObject) items.get(position)));
    }

    protected View createResultEndView() {
        ResultEndView endView = new ResultEndView(context);
        endView.setResultEndMessage(R.string.no_more_people);
        return endView;
    }

    @Override
    public final int getContentCount() {
        return items.size();
    }

    @Override
    public final int getContentItemViewType(int position) {
        // Every element must be a JsonObject or the cast throws; an object with no type field
        // compares as an empty string and so counts as a person card, type 0.
        JsonObject item = (JsonObject) getItem(position);
        if ("RESULT_END".equals(item.get("type") != null ? item.get("type").getAsString() : "")) {
            return 1;
        }
        return 0;
    }

    @Override
    public final void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // End-of-results rows are not bound because their message is fixed when the view is
        // created.
        if (getContentItemViewType(position) == 0) {
            bindPeopleCard(holder.itemView, position);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == 0 ? createPeopleCard() : createResultEndView();
        // Rows fill the list's width and wrap their content's height.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public final Object getItem(int position) {
        return (JsonObject) items.get(position);
    }

}
