/*
 * Shows a topic picker for post creation: a header row with the current choice and, beneath it,
 * either a full grouped topic list or a shorter people-to-meet preference list. The constructor
 * fills both lists from the SessionState caches when they are present, or else from two API calls
 * whose results are stored back in SessionState and written to AppPrefs. A pick from either list
 * sets the header title, marks hasSelection and is reported to the TopicSelectionListener, and
 * list taps collapse the picker through setExpanded(false). The expanded, editDisabled and
 * selectionLocked flags together decide what a header tap does and whether the drop-down anchor is
 * shown.
 */
package com.fenroza.app.features.posts.create;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.HeaderFooterRecyclerAdapter;
import com.fenroza.app.SessionState;
import com.fenroza.app.TopicSuggestion;
import com.fenroza.app.TopicSuggestionGroup;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.TopicTileImageView;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TopicSubSelectionLayout extends FrameLayout {
    /**
     * Kept so the inner adapter can check which screen hosts this view; it is assigned before
     * setUpViews because the adapters built there read it.
     */
    public Context context;
    private TopicSuggestion selectedSubItem;
    private TopicSelectionListener topicListener;
    /**
     * Starts true in setUpViews; setExpanded keeps it in step with the visibility of
     * topicListContainer.
     */
    public boolean expanded;
    View topicListContainer;
    View selectedTopicContainer;
    /**
     * Set by disableEditing; keeps the anchor hidden in setExpanded and turns header taps into a
     * toast.
     */
    boolean editDisabled;
    /**
     * Set by disableSelection; header taps are then ignored, and tapping the current topic again
     * re-applies it.
     */
    boolean selectionLocked;
    public RecyclerView topicRecyclerView;
    public RecyclerView preferenceRecyclerView;
    public View preferenceView;
    /**
     * Built once in setUpViews from SessionState.featuredTopics; only the adapter's external-share
     * branch uses it.
     */
    public ArrayList<SuggestionToMeet> suggestions = new ArrayList<>();

    /**
     * Adapter for the preference list; content rows come from items, and showPreferenceList adds
     * its footers.
     */
    final class TopicListAdapter extends HeaderFooterRecyclerAdapter {
        ArrayList<SuggestionToMeet> items = new ArrayList< >();
        boolean showHints;

        /**
         * Row holder whose meet field is replaced on every bind, so a click reports the item the
         * row shows now.
         */
        final class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private View backgroundView;
            TopicTileImageView tileImage;
            TextView titleText;
            TextView hintText;
            View dropDown;
            SuggestionToMeet meet;
            ImageView womenIcon;

            public TopicViewHolder(View itemView) {
                super(itemView);
                backgroundView = itemView.findViewById(R.id.image_background);
                tileImage = (TopicTileImageView) itemView.findViewById(R.id.image);
                titleText = (TextView) itemView.findViewById(R.id.title);
                hintText = (TextView) itemView.findViewById(R.id.hint_text);
                dropDown = itemView.findViewById(R.id.drop_down);
                womenIcon = (ImageView)itemView.findViewById(R.id.women_icon);

                // Preference rows never expand, so their drop-down arrow stays hidden.
                dropDown.setVisibility(View.GONE);
                itemView.setOnClickListener(this);
            }

            @Override
            public final void onClick(View v) {
                setSelectedPreference(meet);
            }
        }

        /**
         * Sorts the passed list in place, since the same list object is kept, in natural order and
         * then reversed into descending order; for example C, A, B becomes C, B, A. The featured
         * topics are inserted only after the reverse, so they sit first in their stored order. It
         * reads the outer context field, which must already be set.
         */
        TopicListAdapter(ArrayList<SuggestionToMeet> items,  boolean showHints) {
            this.items = items;
            Collections.sort(items);
            this.showHints = showHints;
            Collections.reverse(items);
            // When sharing from outside the app, drop two fixed entries and put the featured topics first
            if(context.toString().contains("ExternalShareActivity")) {
                Iterator<SuggestionToMeet> iterator=this.items.iterator();
                while (iterator.hasNext()) {
                    SuggestionToMeet meet = iterator.next();
                    if (meet.id.equals("17") || meet.id.equals("86")) {
                        iterator.remove();
                    }
                }
                this.items.addAll(0,suggestions);
            }
        }


        @Override
        public final void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            TopicViewHolder vh = (TopicViewHolder) holder;
            // The position is used directly as an index into items, matching the range that
            // getContentCount reports.
            SuggestionToMeet item = items.get(position);
            vh.meet = item;
            vh.tileImage.loadImage(item.imageUrl);
            vh.titleText.setText(item.name);
            // The hint shows only when hints are enabled and the text is non-empty; the else
            // branch hides it so a recycled row does not keep an earlier hint.
            if (showHints && item.hintText != null && !item.hintText.isEmpty()) {
                vh.hintText.setText(item.hintText);
                vh.hintText.setVisibility(View.VISIBLE);
            } else {
                vh.hintText.setVisibility(View.GONE);
            }
            // Both branches set the icon's visibility, so recycled rows are correct; it shows only
            // for the exact type "WOMEN_ONLY".
            if (item.peopleToMeetType.equals("WOMEN_ONLY")) {
                vh.womenIcon.setVisibility(View.VISIBLE);
                return;
            }
            vh.womenIcon.setVisibility(View.GONE);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent,
                                                                    int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.topic_list_item, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new TopicViewHolder(view);
        }

        @Override
        public final int getContentCount() {
            return items.size();
        }
    }

    public interface TopicSelectionListener {
        void onTopicSubItemSelected(TopicSuggestion item);
        void onPreferenceSelected(SuggestionToMeet item);
        void onExpandedChanged(boolean expanded);
    }

    /**
     * The context is stored before setUpViews runs, because adapters created during setup read it.
     */
    public TopicSubSelectionLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        setUpViews(context);
    }

    /**
     * Besides hiding the anchor now, setExpanded keeps it hidden later, and header taps show a
     * cannot-edit toast instead of toggling.
     */
    public final void disableEditing() {
        editDisabled = true;
        findViewById(R.id.drop_down_anchor).setVisibility(View.GONE);
    }

    /**
     * Unlike disableEditing, header taps are silently ignored and setExpanded may show the anchor
     * again.
     */
    public final void disableSelection() {
        findViewById(R.id.drop_down_anchor).setVisibility(View.GONE);
        selectionLocked = true;
    }

    private void setUpViews(Context context) {
        for(int i=0; i <  SessionState.featuredTopics.size(); i++) {
            JsonObject jsonObject = (JsonObject) SessionState.featuredTopics.get(i);
            SuggestionToMeet suggestionToMeet = new SuggestionToMeet(jsonObject);
            suggestions.add(suggestionToMeet);
        }
        LayoutInflater.from(context).inflate(R.layout.topic_sub_selection_layout, this);
        topicRecyclerView = ((RecyclerView)findViewById(R.id.recycler_view));
        topicRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        preferenceRecyclerView = ((RecyclerView)findViewById(R.id.recycler_view_preference_list));
        preferenceRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        preferenceView = findViewById(R.id.linearlayout_preference_view);

        // Starts open so the list is visible before anything has been chosen.
        expanded = true;

        TextView header = (TextView) findViewById(R.id.ppl_who_love);
        header.setTypeface(header.getTypeface(), Typeface.BOLD);

        selectedTopicContainer = findViewById(R.id.selected_topic_container);
        topicListContainer = findViewById(R.id.topic_list_container);

        selectedTopicContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Header taps do nothing until a selection exists. The lock is checked before
                // editDisabled, so a locked picker shows no toast.
                if (selectionLocked || !hasSelection) {
                    return;
                }

                if (editDisabled) {
                    FenrozaApp.showToast(getContext(), R.string.cant_edit);
                    return;
                }
                setExpanded(!expanded);
            }
        });

        /*
         * Load topic list
         */
        if(SessionState.primaryCache == null) {
            // Requested only when no topics are cached. On success the array is cached in
            // SessionState before display and saved as JSON in prefs; on failure a toast is shown
            // and the topic list gets no adapter.
            FenrozaApiClient.getApi().getCreatePostTopics(new Callback() {
                @Override
                public void success(Object o, Response response) {
                    ApiResponse apiResponse = (ApiResponse) o;
                    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                        JsonArray topicsArray = apiResponse.getAsJsonObject().getAsJsonArray("topics");
                        new StringBuilder("topicsArray - ").append(topicsArray.toString());
                        SessionState.primaryCache = topicsArray;
                        showTopicList(topicsArray);
                        Gson mapper = new Gson();
                        AppPrefs.editor.putString("KEY_CREATE_POST_TOPICS_JSON", mapper.toJson(SessionState.primaryCache)).commit();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    FenrozaApp.showToast(getContext(), "Couldn't load topics. Please try again.");
                }
            });
        } else showTopicList(SessionState.primaryCache);
        /*
         * Load people-to-meet list
         */
        if(SessionState.secondaryCache == null || SessionState.secondaryCache.size() == 0) {
            // Requested when the cache is null or empty, so an empty cached array is fetched
            // again. Both paths show the list without hints.
            FenrozaApiClient.getApi().getPeopleToMeetOptions(new Callback() {
                @Override
                public void success(Object o, Response response) {
                    ApiResponse apiResponse = (ApiResponse) o;
                    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                        SessionState.secondaryCache = apiResponse.getAsJsonObject().getAsJsonArray("people_to_meet");
                        JsonArray liked = SessionState.secondaryCache;
                        boolean showHints = false;
                        showPreferenceList(liked, showHints);
                        Gson mapper = new Gson();
                        AppPrefs.editor.putString("KEY_MY_PREF_LIST_JSON", mapper.toJson(SessionState.secondaryCache)).commit();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                }
            });
        } else showPreferenceList(SessionState.secondaryCache, false);
    }

    /**
     * An empty array switches to the full topic list and sets emptyResult, yet an adapter holding
     * only the footers is still built. Each call replaces the previous adapter.
     */
    public final void showPreferenceList(JsonArray likedTopics, boolean showHints) {
        if(likedTopics.size() == 0) {
            topicRecyclerView.setVisibility(View.VISIBLE);
            preferenceView.setVisibility(View.GONE);
            emptyResult = true;
        }
        ArrayList<SuggestionToMeet> suggestions = new ArrayList<SuggestionToMeet>();
        for(int i=0; i < likedTopics.size(); i++) {
            JsonObject child = (JsonObject) likedTopics.get(i);
            SuggestionToMeet tag = new SuggestionToMeet(child);
            suggestions.add(tag);
        }

        TopicListAdapter myPreferenceAdapter = new TopicListAdapter(suggestions, showHints);
        TextView footer = new TextView(getContext());

        footer.setText("Show all interests");
        footer.setTextColor(Color.parseColor("#00b7d8"));
        // Switches from the short preference list to the full topic list, which showPreferenceView
        // reverses.
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FenrozaApp.flushEvents();
                FenrozaApp.logEvent("Reco_Show_All_Interests");
                topicRecyclerView.setVisibility(View.VISIBLE);
                preferenceView.setVisibility(View.GONE);
            }
        });
        // Padding is in raw pixels, while the text size is in dp.
        footer.setPadding(32, 24, 16 ,20);
        footer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        View divider = new View(getContext());
        // A blank spacer at least 200 px tall, placed below the footer text.
        divider.setMinimumHeight(200);
        myPreferenceAdapter.addFooter(footer);
        myPreferenceAdapter.addFooter(divider);
        preferenceRecyclerView.setAdapter(myPreferenceAdapter);
    }

    /**
     * Wraps each array entry in a TopicSuggestionGroup and installs a new adapter, replacing any
     * earlier one.
     */
    public final void showTopicList(JsonArray topicArr) {
        List<TopicSuggestionGroup> topics = new ArrayList<>();
        for(int i=0; i < topicArr.size(); i++) {
            JsonObject child = (JsonObject) topicArr.get(i);
            TopicSuggestionGroup topic = new TopicSuggestionGroup(child);
            topics.add(topic);
        }

        topicAdapter = new com.fenroza.app.TopicListAdapter(topics);
        topicAdapter.listener = new com.fenroza.app.TopicListAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(TopicSuggestion topic) {
                // Collapses on every tap, including a tap on the topic that is already chosen.
                setExpanded(false);
                // When the tapped topic equals the current one, it is re-applied and the listener
                // notified again only if selection is locked; otherwise the tap just collapses the
                // list.
                if(selectedSubItem != null && selectedSubItem.equals(topic)) {
                    if (selectionLocked) {
                        updateSelection(topic);
                    }
                    return;
                }
                updateSelection(topic);
            }
        };
        topicRecyclerView.setAdapter(topicAdapter);
    }

    public void setOnTopicSelectedListener(TopicSelectionListener listener) {
        topicListener = listener;
    }

    /**
     * Forgets the picked item before a post's saved topic is applied again.
     */
    public final void resetSelection() {
        selectedSubItem = null;
    }

    /**
     * Skips the repeat check and the collapse that list taps perform, so the listener is always
     * notified.
     */
    public void setTopicSubItem(TopicSuggestion item) {
        updateSelection(item);
    }

    /**
     * Set by both selection paths and never cleared here, since resetSelection only drops
     * selectedSubItem.
     */
    public boolean hasSelection = false;
    /**
     * Set only when showPreferenceList receives an empty array.
     */
    public boolean emptyResult = false;

    private void updateSelection(TopicSuggestion item) {
        TextView selectedItemTitle = (TextView) findViewById(R.id.selected_item_title);
        selectedItemTitle.setTypeface(selectedItemTitle.getTypeface(), Typeface.BOLD);
        // When the item's meet id equals TopicSuggestionGroup.allId, the header shows the group
        // title; otherwise it shows the item's own name.
        selectedItemTitle.setText(TopicSuggestionGroup.allId.equals(item.meet.id) ?
                item.topic.title : item.meet.name);
        selectedSubItem = item;

        hasSelection = true;
        if (topicListener != null) {
            topicListener.onTopicSubItemSelected(item);
        }
    }

    public com.fenroza.app.TopicListAdapter topicAdapter;
    /**
     * The listener hears the new state before any view changes. The anchor shows only when
     * collapsing while editing is allowed: expand false with editDisabled false gives VISIBLE, and
     * every other pair gives GONE.
     */
    public final void setExpanded(boolean expand) {
        if (topicListener != null) {
            topicListener.onExpandedChanged(expand);
        }
        findViewById(R.id.drop_down_anchor).setVisibility(editDisabled || expand ?
                View.GONE : View.VISIBLE);
        expanded = expand;
        topicListContainer.setVisibility(expand ? View.VISIBLE : View.GONE);
    }

    /**
     * Does not touch selectedSubItem, so a later tap on the previously chosen topic still counts
     * as a repeat in onTopicClick.
     */
    public void setSelectedPreference(SuggestionToMeet item) {
        TextView selectedItemTitle = (TextView) findViewById(R.id.selected_item_title);
        selectedItemTitle.setTypeface(selectedItemTitle.getTypeface(), Typeface.BOLD);
        selectedItemTitle.setText(item.name);

        setExpanded(false);
        hasSelection = true;
        if (topicListener != null) {
            topicListener.onPreferenceSelected(item);
        }
    }

    /**
     * The reverse of the footer's click action: it hides the full topic list and shows the
     * preference list.
     */
    public final void showPreferenceView(){
        topicRecyclerView.setVisibility(View.GONE);
        preferenceView.setVisibility(View.VISIBLE);
    }


    public final boolean isPreferenceVisible(){
        return preferenceView.getVisibility() == View.VISIBLE;
    }

}
