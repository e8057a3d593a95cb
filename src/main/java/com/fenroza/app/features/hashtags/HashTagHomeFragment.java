/*
 * Runs a topic list with a search field. The user's topics sit above the adapter's separator and
 * suggested topics below it. setupUI wires the views and starts two loads: the trending request
 * inserts rows at the top, and the paged suggestion request appends them. Typing queries a suggest
 * service, and submitting or choosing a suggestion goes addHashtag → insertLoadingItem (a
 * placeholder row) → an optional image search → the create or replace API, whose reply swaps the
 * placeholder for the real summary and joins its socket room. State shared across these steps
 * includes the static addingTopic and canSuggest locks, isTouching (which pauses the timers and
 * socket updates), submitMode, selectedItem and loadingItem. onResume registers socket listeners
 * and two timers, onPause cancels the timers, and onDestroy removes the listeners.
 */
package com.fenroza.app.features.hashtags;

import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppBarStateChangeListener;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.AutoSuggestAdapter;
import com.fenroza.app.MeetupMessage;
import com.fenroza.app.ChatSummary;
import com.fenroza.app.DownloadHelper;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.EndlessNestedScrollListener;
import com.fenroza.app.FadeInDownAnimator;
import com.fenroza.app.FirstHashtagCreatedEvent;
import com.fenroza.app.FlipInXAnimator;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.HashtagAdapter;
import com.fenroza.app.HashtagItemClickListener;
import com.fenroza.app.ApiClients;
import com.fenroza.app.MainActivity;
import com.fenroza.app.ReplaceHashtagDialog;
import com.fenroza.app.RecyclerViewUtils;
import com.fenroza.app.SearchCategory;
import com.fenroza.app.SearchResultsFetcher;
import com.fenroza.app.SocketClient;
import com.fenroza.app.SocketEvents;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.fragment.BaseFragment;
import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;
import com.fenroza.app.custom.widgets.MonitoringEditText;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.datamodel.BingImageData;
import com.fenroza.app.datamodel.MCPResultItemData;
import com.fenroza.app.datamodel.TenorGifData;
import com.fenroza.app.datamodel.User;
import com.makefriends.status.video.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment holding the topic list, the search field with its suggestion panel, and the
 * socket-driven live updates of each row.
 */
public class HashTagHomeFragment extends BaseFragment {

    /**
     * Holds the suggestion list; its adapter is created lazily on the first successful suggest
     * response in searchAdapterRefresh.
     */
    @BindView(R.id.observableRecyclerViewHastTagResult)
    ObservableRecyclerView observableRecyclerViewHastTagResult;

    /**
     * The main topic list; its rows are hashtagAdapter.items, which every add, replace and socket
     * update edits directly and then notifies.
     */
    @BindView(R.id.recyclerViewHashtag)
    RecyclerView recyclerViewHashtag;

    /**
     * Panel around the suggestion list; suggest results make it visible, and hideAutoSuggest, a
     * failed request or a too-short query make it GONE.
     */
    @BindView(R.id.linearLayoutAutoSuggest)
    LinearLayout linearLayoutAutoSuggest;

    @BindView(R.id.editTextHashTagContainer)
    RelativeLayout editTextHashTagContainer;
    @BindView(R.id.relativeLayoutHashtagListContainer)
    RelativeLayout relativeLayoutHashtagListContainer;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.textViewHeaderTitle)
    TextView textViewHeaderTitle;
    @BindView(R.id.loadingView)
    LoadingPage loadingView;
    @BindView(R.id.nestedScrollViewHashtagListContainer)
    NestedScrollView nestedScrollViewHashtagListContainer;
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.editTextHashTag)
    MonitoringEditText editTextHashTag;
    /**
     * Shows how many characters are left in the search field, updated on every text change.
     */
    @BindView(R.id.editTextHashTagcounter)
    TextView editTextHashTagcounter;
    /**
     * Null until the first suggest response creates it; later responses update this same instance.
     */
    AutoSuggestAdapter searchAdapter;
    /**
     * Page paging guard: loadNextPage only sends a request while requestedPage equals loadedPage,
     * bumping requestedPage first so a second scroll event is ignored until the reply sets
     * loadedPage from the server's "page" value.
     */
    private int requestedPage = 0;
    /**
     * Last page number reported by a successful response. Both loadTrendingPage and loadNextPage
     * write it, and a failed next-page request copies it back into requestedPage.
     */
    private int loadedPage = 0;
    /**
     * Row last picked by refreshRecentPeople, so the same row is not chosen twice in a row.
     */
    int highlightedPosition = 0;
    /**
     * Calls loadNextPage on load-more; its loading flag is cleared when page 1 arrives.
     */
    private EndlessRecyclerViewScrollListener pageLoadListener;
    /**
     * Attached to the nested scroll view in setupUI; it calls loadNextPage when more rows are
     * wanted.
     */
    private EndlessNestedScrollListener scrollLoadListener;
    HashtagAdapter hashtagAdapter;
    /**
     * Created in onResume and cancelled in onPause. highlightTimer drives refreshRecentPeople
     * every 500 ms and messageTimer drives highlightRandomItem every 2000 ms.
     */
    Timer highlightTimer, messageTimer;
    /**
     * Set true by the first successful response of either list request.
     */
    private boolean initialLoadDone = false;

    /**
     * While false, afterTextChanged hides the suggestion panel and skips lookups; emptying the
     * field sets it back to true.
     */
    boolean autoSuggestEnabled = true;
    /**
     * Result of TextFormatter.isHashtagTaken for the current query; when true, no suggest request
     * is sent.
     */
    boolean hashtagTaken = false;
    /**
     * Set true after an EXPANDED, IDLE or other state and false after COLLAPSED; while true,
     * focusing the search field calls setExpanded(false).
     */
    private boolean appBarCollapsed = false;
    /**
     * Runs the image search for new topics; its listener is replaced on every search.
     */
    private SearchResultsFetcher imageSearcher;
    /**
     * Static, so it is shared by every instance. It allows one suggested topic to be added at a
     * time: onSuggestionChosen clears it, and postSlotRelease sets it back 300 ms after a create
     * reply.
     */
    private static boolean canSuggest = true;

    /**
     * Set false for 2 s after the bar expands and true on focus with a collapsed bar.
     */
    private boolean suppressScroll = true;
    /**
     * False for 600 ms after hideAutoSuggest, so a late suggest reply does not reopen a panel that
     * was just hidden.
     */
    boolean showSuggestions = true;

    /**
     * Row callback: isAdd false adds the tapped suggestion, and isAdd true replaces the user's
     * topic at the given position.
     */
    private HashtagItemClickListener itemListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_hashtags_home, container, false);
        // Binds the @BindView fields; they stay null until this runs, so no view work may happen
        // earlier.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only after onCreateView has bound the views that setupUI touches.
        setupUI();
    }

    private void setupUI() {
        // A user with no topics yet starts with the list hidden; showEditAndAnimate slides it in
        // once the first suggestion page arrives.
        if (AppPrefs.getPreferences().getInt("num_hashtags_created", 0) == 0) {
            nestedScrollViewHashtagListContainer.setVisibility(View.INVISIBLE);
        }

        // Records touches so the timers and socket updates leave rows alone while the user
        // scrolls.
        nestedScrollViewHashtagListContainer.setOnTouchListener((v, ev) -> handleTouch(v, ev));

        textViewHeaderTitle.setTypeface(null, Typeface.BOLD);
        // The keyboard no longer opens just from focus; the replace path opens it explicitly
        // through MainActivity.showKeyboard.
        disableKeyboard();
        loadingView.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public void onRetry() {
                // Shows again the views that hideRecyclerAndContainer hid on a failed load, then
                // retries both loads. A failed page request reset requestedPage to loadedPage, so
                // the paging guard lets loadNextPage run again.
                recyclerViewHashtag.setVisibility(View.VISIBLE);
                editTextHashTagContainer.setVisibility(View.VISIBLE);
                loadTrendingPage();
                loadNextPage();
            }
        });
        itemListener = (u, position, isAdd) -> onSuggestionChosen(u, position, isAdd);
        imageSearcher = new SearchResultsFetcher();
        // Sets the field hint from the stored topic count and the slot type.
        updateHint();
        editTextHashTag.setTypeface(null, Typeface.BOLD);
        editTextHashTag.setOnFocusChangeListener((v, hasFocus) -> onSearchFocusChanged(v, hasFocus));
        editTextHashTag.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        editTextHashTag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // The counter shows 21 minus the length, which includes the '#', except that an
                // empty field shows 20. For example, "#abc" has length 4 and shows 17, and ""
                // would give 21 but shows 20.
                int charsLeft = 21 - editTextHashTag.length();
                charsLeft = charsLeft == 21 ? 20 : charsLeft;
                String res = String.valueOf(charsLeft);
                editTextHashTagcounter.setText(res);
                // Strips spaces. setText calls this watcher again with the new text, and the
                // cursor is moved back to the end because setText does not keep it there.
                if (text.length() > 0 && text.contains(" ")) {
                    editTextHashTag.setText(text.replaceAll(" ", ""));
                    moveCursorToEnd();
                }
                // Forces a leading '#'. For example, typing "a" into an empty field becomes "#a".
                if (text.length() != 0 && text.charAt(0) != '#') {
                    text = "#" + text;
                    editTextHashTag.setText(text);
                    moveCursorToEnd();
                }


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only reacts while the field holds focus, so text set in code while it is
                // unfocused, such as clearing it after a create, starts no lookup.
                if (((Activity) getContext()).getCurrentFocus() == editTextHashTag) {
                    // lastQuery holds a suggestion the user just clicked, so setting that same
                    // text does not send another lookup.
                    if (lastQuery.equals(s.toString())) return;
                    int len = s.length();
                    // currentQuery always has exactly one leading '#': "ab#c" becomes "#abc". The
                    // suggest callback compares replies against it.
                    currentQuery = toHashtag(s.toString().trim());
                    int l = editTextHashTag.length();
                    // An empty field turns suggestions back on, so a user who disabled them gets
                    // them again after clearing the text.
                    if (l == 0) {
                        autoSuggestEnabled = true;
                    }
                    // A length under 2 means only "#" or a single character, which is too short to
                    // look up.
                    if (l < 2 || !autoSuggestEnabled) {
                        linearLayoutAutoSuggest.setVisibility(View.GONE);
                        return;
                    }
                    hashtagTaken = TextFormatter.isHashtagTaken(currentQuery);
                    // Re-arms the flag that the suggest reply checks before it touches the panel.
                    suggestEnabled = true;
                    if (!hashtagTaken) {
                        searchAdapterRefresh();
                    }
                }
            }
        });
        // Any keyboard state change reported by the field hides the keyboard, clears focus and
        // hides suggestions.
        editTextHashTag.setKeyboardStateListener(() -> onKeyboardStateChanged());

        RecyclerViewUtils.setupRecyclerView(recyclerViewHashtag);
        recyclerViewHashtag.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter owns the item list and the separator row; itemListener routes row taps to
        // onSuggestionChosen.
        hashtagAdapter = new HashtagAdapter(getContext(), itemListener);
        // Both listeners call loadNextPage, and the page guard there stops duplicate requests.
        pageLoadListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerViewHashtag.getLayoutManager()) {

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        };
        scrollLoadListener = new EndlessNestedScrollListener((LinearLayoutManager) recyclerViewHashtag.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        };
        // The list scrolls inside the nested scroll view, so the load-more listener goes on that
        // view.
        nestedScrollViewHashtagListContainer.setOnScrollChangeListener(scrollLoadListener);
        recyclerViewHashtag.setAdapter(hashtagAdapter);
        observableRecyclerViewHastTagResult.setLayoutManager(new LinearLayoutManager(getContext()));
        // Posted so the listener is added after the app bar has been laid out.
        appBarLayout.post(() -> setupAppBarListener());
        // Both requests run at once: trending rows are inserted from index 0 and suggestion rows
        // appended, so the order of the replies does not change where each group lands.
        loadTrendingPage();
        loadNextPage();
    }

    /**
     * Sets isTouching on DOWN and MOVE and clears it 2 s after UP. It returns false so the scroll
     * view still handles the gesture.
     */
    private boolean handleTouch(View v, MotionEvent ev) {
        final int X = (int) ev.getX();
        final int Y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                new Handler().postDelayed(() -> resetTouching(), 2000);
                break;
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                isTouching = true;
                break;
        }
        return false;
    }

    private void resetTouching() {
        isTouching = false;
    }

    /**
     * Static lock against adding topics too fast. addHashtag sets it, and releaseAddLock clears it
     * 400 ms after a failure, after a picker choice, or after refreshViewHolder runs 5 s after a
     * successful create or replace.
     */
    static boolean addingTopic;

    /**
     * Clears addingTopic with a 400 ms delay instead of at once, so a new add cannot start in the
     * same moment.
     */
    final void releaseAddLock() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addingTopic = false;
            }
        }, 400);

    }

    /**
     * The open replace picker; it is dismissed once the user picks a row.
     */
    ReplaceHashtagDialog suggestionDialog;

    /**
     * Vibrates first, even when the lock then refuses the tap. isAdd false adds the tapped
     * suggestion; isAdd true starts an edit that replaces the topic at position.
     */
    private void onSuggestionChosen(ChatSummary u, int position, boolean isAdd) {
        Context context = getContext();
        DownloadHelper.vibrate(context);
        if (addingTopic) {
            Toast.makeText(getContext(), "You just added a topic. Give it some time :)", Toast.LENGTH_SHORT).show();
            return;
        }
        // insertLoadingItem reads selectedItem to copy the image and the suggested flag onto the
        // placeholder.
        selectedItem = u;
        if (!isAdd) {
            u.setSuggestedHashtagModel(true);
            selectedItem.setSuggestedHashtagModel(true);
            // With no free slot, a new topic has to replace an existing one, so the picker opens
            // with this suggestion.
            if (getSlotType().equals("SLOT_EMPTY")) {
                showSuggestionPicker(getSuggestionTitle(u), u);
                return;
            }
            if (hashtagExists(getSuggestionTitle(u))) {
                Toast.makeText(getContext(), "You already added this topic", Toast.LENGTH_SHORT).show();
                return;
            }
            // Removes the suggestion row before adding, so the topic does not appear twice while
            // its placeholder sits at the top.
            if (canSuggest) {  // show only 1 at a time
                canSuggest = false;
                int i;
                if ((i = hashtagAdapter.items.indexOf(u)) != -1) {
                    hashtagAdapter.items.remove(i);
                    hashtagAdapter.notifyItemRemoved(i);
                }
                addHashtag(getSuggestionTitle(u), false);

            }


            return;
        }

        // Replace path: Done on the keyboard now submits as a replacement. The bar collapses, and
        // the field is prefilled with the old title, focused, and given the keyboard.
        submitMode = "REPLACE_HASHTAG";
        appBarLayout.setExpanded(false);
        lastHashtag = getSuggestionTitle(hashtagAdapter.items.get(position));
        selectedItem = hashtagAdapter.items.get(position);
        // Both images are cleared, so the placeholder shows no old picture. Unless the item is
        // flagged as a suggested model, the new image comes from the search in
        // searchHashtagImage.
        selectedItem.setImage("");

        if (selectedItem.getMeetupData() != null) {
            selectedItem.getMeetupData().setImage("");
        }

        editTextHashTag.setText(lastHashtag);
        moveCursorToEnd();
        editTextHashTag.requestFocus();
        ((MainActivity) context).showKeyboard(editTextHashTag);
    }

    /**
     * Prefers the meetup data title, then the item's own title, and otherwise returns "".
     */
    private static String getSuggestionTitle(ChatSummary u) {
        if (u.getMeetupData() != null) {
            return u.getMeetupData().getTitle();
        }
        if (!u.getTitle().equals("")) {
            return u.getTitle();
        }
        return "";
    }

    /**
     * Shows the user's topics so one can be swapped for query. suggestion is null when the query
     * was typed rather than tapped.
     */
    private void showSuggestionPicker(String query, ChatSummary suggestion) {
        if (addingTopic) {
            Toast.makeText(getContext(), "You just added a topic. Give it some time :)", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<ChatSummary> list = new ArrayList<>();
        // Copies the rows before the separator into a new list, so later edits to the adapter list
        // do not change the picker's list.
        list.addAll(hashtagAdapter.items.subList(0, hashtagAdapter.items.indexOf(hashtagAdapter.separator)));
        ReplaceHashtagDialog.OnItemClickListener listener = (replacedItem, hashtag, position)
                -> onPickerItemChosen(suggestion, replacedItem, hashtag, position);
        suggestionDialog = new ReplaceHashtagDialog(getContext(), list, query, listener);
        suggestionDialog.show();
    }

    /**
     * Sets up a replacement of replacedItem with hashtag. A suggested-model suggestion lends its
     * image, so insertLoadingItem skips the image search; otherwise both images are cleared.
     */
    private void onPickerItemChosen(ChatSummary suggestion, ChatSummary replacedItem, String hashtag, int position) {
        releaseAddLock();
        selectedItem = replacedItem;
        if (suggestion != null && suggestion.isSuggestedHashtagModel()) {
            selectedItem.setSuggestedHashtagModel(true);
            selectedItem.setImage(suggestion.getImage());
        } else {
            selectedItem.setImage("");

            if (selectedItem.getMeetupData() != null) {
                selectedItem.getMeetupData().setImage("");
            }
        }
        // These fields feed the delayed addPendingHashtag, which turns the replaced row into a
        // placeholder.
        submitMode = "REPLACE_HASHTAG";
        lastHashtag = getSuggestionTitle(replacedItem);
        pendingHashtag = hashtag;
        if (suggestionDialog != null) suggestionDialog.dismiss();

        // This holds isTouching for 1 s so the timers and socket
        // updates leave the rows alone during the swap.
        holdRowsBriefly();
        int i;
        // When the picker came from a suggestion row, that row is removed so it does not also stay
        // in the suggestions; the list then scrolls to the top and the bar expands.
        if (suggestion != null && (i = hashtagAdapter.items.indexOf(suggestion)) != -1) {
            hashtagAdapter.items.remove(i);
            hashtagAdapter.notifyItemRemoved(i);
            nestedScrollViewHashtagListContainer.post(() -> scrollToTop());
            nestedScrollViewHashtagListContainer.post(() -> expandAppBar());
        }
        // Posted after the scroll and expand posts, so it runs after them in order, and then waits
        // a further 300 ms before swapping in the placeholder.
        nestedScrollViewHashtagListContainer.post(() -> scrollAfterDelay());
    }

    private void scrollToTop() {
        // Jumps to the top and then also requests a smooth scroll to 0,0.
        nestedScrollViewHashtagListContainer.fullScroll(View.FOCUS_UP);
        nestedScrollViewHashtagListContainer.smoothScrollTo(0, 0);

    }

    private void expandAppBar() {
        appBarLayout.setExpanded(true);
    }

    private void scrollAfterDelay() {
        // Calls addPendingHashtag 300 ms later.
        new Handler().postDelayed(() -> addPendingHashtag(), 300);
    }

    private void addPendingHashtag() {
        // Replaces selectedItem's row with a placeholder for pendingHashtag, as a replacement.
        insertLoadingItem(pendingHashtag, true);
    }

    private void holdRowsBriefly() {
        // Pauses the timers and the socket message updates for 1 s while rows move.
        isTouching = true;
        new Handler().postDelayed(() -> unlockTouching(), 1000);
    }

    private void unlockTouching() {
        isTouching = false;
    }

    /**
     * Per its callers, the arguments are the old title, the new normalized hashtag and the image
     * URL, in that order. On any outcome, submitMode returns to "CREATE_HASHTAG" and selectedItem
     * is cleared.
     */
    private void replaceHashtag(String hashtag, String image, String url) {
        FenrozaApp.logEvent("Replace_Hashtopic");
        FenrozaApiClient.getApi().replaceHashtag(hashtag, image, url, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse s, Response response) {
                // On a pass reply, the "summary" object becomes a ChatSummary marked user-created
                // and loading, and it keeps the suggested flag of the replaced row.
                if (FenrozaApiClient.isPassResponse(s, null)) {
                    editTextHashTag.setText("");
                    submitMode = "CREATE_HASHTAG";
                    JsonObject dataObj = s.getAsJsonObject().getAsJsonObject("summary");
                    int i = hashtagAdapter.items.indexOf(selectedItem);
                    boolean replaceLoading = true;
                    try {
                        JSONObject summaryJson = new JSONObject(dataObj.toString());
                        ChatSummary summary = new ChatSummary(summaryJson);
                        summary.setUserCreatedHashtag(true);
                        summary.setLoading(true);
                        if (selectedItem != null) {
                            summary.setSuggestedHashtagModel(selectedItem.isSuggestedHashtagModel());
                        }
                        if (hashtagAdapter.getItemCount() > 0) {
                            if (replaceLoading) {
                                // The placeholder is found by identity and overwritten without a
                                // notify. Five seconds later refreshViewHolder rebinds that
                                // position and releases the add lock. For example, a placeholder
                                // at index 2 becomes the summary at index 2, and the row is
                                // redrawn after 5000 ms.
                                int il = hashtagAdapter.items.indexOf(loadingItem);
                                if (il != -1) {
                                    hashtagAdapter.items.set(il, summary);
                                    new Handler().postDelayed(() -> refreshViewHolder(il, summary), 5000);
                                }
                            } else {
                                recyclerViewHashtag.post(() -> {
                                    hashtagAdapter.items.remove(i);
                                    hashtagAdapter.items.add(i, summary);
                                    nestedScrollViewHashtagListContainer.fullScroll(View.FOCUS_UP);
                                    nestedScrollViewHashtagListContainer.smoothScrollTo(0, 0);
                                    appBarLayout.setExpanded(true);
                                    recyclerViewHashtag.setItemAnimator(new FlipInXAnimator(new DecelerateInterpolator(1.2f)));
                                    recyclerViewHashtag.getItemAnimator().setAddDuration(300);
                                    recyclerViewHashtag.getItemAnimator().setChangeDuration(300);
                                    hashtagAdapter.notifyItemRemoved(i);
                                    hashtagAdapter.notifyItemInserted(i);
                                });
                            }
                            // Joins the new topic's socket room so its messages and typing events
                            // reach this list.
                            joinMeetup(summary.getRoomId());
                        }
                    } catch (JSONException ignore) {

                    }
                } else {
                    // A rejected reply undoes the attempt: the lock is released and the
                    // placeholder row removed.
                    releaseAddLock();
                    removeLoadingItem();
                }
                clearSelectedItem();
                submitMode = "CREATE_HASHTAG";
            }


            @Override
            public void failure(RetrofitError error) {
                submitMode = "CREATE_HASHTAG";
                releaseAddLock();
                removeLoadingItem();
                clearSelectedItem();
            }
        });
    }

    /**
     * State from the previous callback, read by the IDLE case.
     */
    AppBarStateChangeListener.State appBarState;

    /**
     * Reacts to app bar transitions. EXPANDED hides the keyboard and suggestions and sets
     * suppressScroll false for 2 s; IDLE hides them only when the bar was COLLAPSED just before.
     */
    private void setupAppBarListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(State state) {
                // The switch matches on the enum's name string.
                switch (state.name()) {
                    case "EXPANDED":
                        appBarCollapsed = true;
                        hideKeyboardAndClear();
                        suppressScroll = false;
                        new Handler().postDelayed(() -> resetSuppress(), 2000);
                        break;
                    case "COLLAPSED":
                        appBarCollapsed = false;
                        break;
                    case "IDLE":
                        appBarCollapsed = true;
                        if (appBarState.name().equals("COLLAPSED"))
                            hideKeyboardAndClear();
                        break;
                    default:
                        appBarCollapsed = true;
                        hideKeyboardAndClear();
                        break;
                }
                appBarState = state;
            }

            private void resetSuppress() {
                suppressScroll = true;
            }
        });
    }

    /**
     * Only gaining focus matters. With appBarCollapsed true, the tap is logged and the bar is
     * collapsed on the next message loop turn.
     */
    private void onSearchFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) return;
        if (appBarCollapsed) {
            FenrozaApp.logEvent("HashTopic_Search_Click");
            suppressScroll = true;
            appBarLayout.post(new Runnable() {
                @Override
                public void run() {
                    appBarLayout.setExpanded(false);
                }
            });
        }
    }

    /**
     * Only the Done action is consumed; submitMode decides between create and replace.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            FenrozaApp.logEvent("Added_Hashtopic");
            boolean inCaseOfReplacement = submitMode.equals("REPLACE_HASHTAG");
            submitHashtag(v, inCaseOfReplacement);
            return true;
        }
        return false;
    }

    private void onKeyboardStateChanged() {
        hideKeyboardAndClear();
        hideAutoSuggest();

    }

    /**
     * The normalized query last sent to the suggest service; replies for any other text are
     * dropped.
     */
    String currentQuery;
    /**
     * Set true on each lookup; a suggest reply is ignored while it is false.
     */
    boolean suggestEnabled = true;
    /**
     * Text of the suggestion last clicked, compared in afterTextChanged to skip a repeat lookup.
     */
    String lastQuery = "";
    /**
     * Normalized hashtag being created or replaced. It is set by the picker and by
     * insertLoadingItem and sent to the API.
     */
    String pendingHashtag = "";
    /**
     * Title of the row being replaced.
     */
    private String lastHashtag = "";

    /**
     * Either "CREATE_HASHTAG" or "REPLACE_HASHTAG". It decides how Done and clicked suggestions
     * submit, and every API outcome resets it to create.
     */
    String submitMode = "CREATE_HASHTAG";
    /**
     * Row being replaced or suggestion being added. After an API outcome it becomes a fresh empty
     * ChatSummary rather than null.
     */
    ChatSummary selectedItem;
    /**
     * Once true, later suggestion pages for a user with no topics do not replay the reveal
     * animation.
     */
    private boolean hasSubmitted = false;

    /**
     * Text that is only '#' and spaces is ignored. For example, "# #" reduces to "", so nothing
     * happens.
     */
    private void submitHashtag(TextView v, boolean inCaseOfReplacement) {
        if (v.getText().toString().replaceAll("#", "").trim().isEmpty()) return;
        hasSubmitted = true;
        addHashtag(v.getText().toString(), inCaseOfReplacement);
    }

    /**
     * Checks run in this order: a duplicate only shows a toast and keeps the keyboard, then the UI
     * closes, then the lock is checked. With no free slot, a new topic goes to the replace picker.
     * Only then is the lock taken and the placeholder inserted.
     */
    private void addHashtag(String s, boolean inCaseOfReplacement) {
        if (hashtagExists(s)) {
            Toast.makeText(getContext(), "You already added this topic", Toast.LENGTH_SHORT).show();
            return;
        }
        hideAutoSuggest();
        hideKeyboardAndClear();
        if (addingTopic) {
            Toast.makeText(getContext(), "You just added a topic. Give it some time :)", Toast.LENGTH_SHORT).show();
            return;
        }

        String slot = getSlotType();
        if (slot.equals("SLOT_EMPTY") && !inCaseOfReplacement) {
            showSuggestionPicker(s, null);
            return;
        }
        addingTopic = true;
        holdRowsBriefly();
        insertLoadingItem(s, inCaseOfReplacement);
    }

    /**
     * Compares case-insensitively, ignoring '#' and surrounding spaces, against the rows before
     * the separator only; "#Music" matches "music ". A null list counts as no match.
     */
    private boolean hashtagExists(String s) {
        ArrayList<ChatSummary> inOrg = hashtagAdapter.getItemsBeforeSeparator();
        if (inOrg != null) {
            for (int i = 0; i < inOrg.size(); i++) {
                if (getSuggestionTitle(inOrg.get(i)).replaceAll("#", "").trim()
                        .equalsIgnoreCase(s.replaceAll("#", "").trim())) return true;
            }
        }
        return false;
    }

    /**
     * Uses the item's own image first, then the meetup data image, and otherwise "".
     */
    private static String getImageUrl(ChatSummary u) {
        if (!u.getImage().equals("")) return u.getImage();
        if (u.getMeetupData() != null) return u.getMeetupData().getImage();
        return "";
    }

    /**
     * The current placeholder row, found again by indexOf to swap it for the real summary or
     * remove it. A new placeholder replaces this reference.
     */
    ChatSummary loadingItem;

    /**
     * Builds a placeholder with id "PRE_LOADER" and the typed title, then on the next loop turn
     * puts it in the list and starts the API chain. A replacement whose selectedItem is no longer
     * in the list inserts nothing and calls no API.
     */
    private void insertLoadingItem(String s, boolean inCaseOfReplacement) {
        ChatSummary placeholder = new ChatSummary();
        placeholder.setId("PRE_LOADER");
        placeholder.setTitle(s);
        placeholder.setUserCreatedHashtag(true);
        placeholder.setLoading(true);
        if (selectedItem != null) {
            placeholder.setImage(getImageUrl(selectedItem));
            placeholder.setSuggestedHashtagModel(selectedItem.isSuggestedHashtagModel());
        }
        loadingItem = placeholder;
        recyclerViewHashtag.post(() -> {
            int position;
            if (inCaseOfReplacement) {
                if ((position = hashtagAdapter.items.indexOf(selectedItem)) == -1) {
                    return;
                }
                hashtagAdapter.items.set(position, placeholder);
                recyclerViewHashtag.setItemAnimator(new FlipInXAnimator(new DecelerateInterpolator(1.2f)));
                recyclerViewHashtag.getItemAnimator().setAddDuration(300);
                recyclerViewHashtag.getItemAnimator().setChangeDuration(300);
                // Removing and inserting at the same position plays the flip animation instead of
                // a change animation.
                hashtagAdapter.notifyItemRemoved(position);
                hashtagAdapter.notifyItemInserted(position);
            } else {
                // A new topic scrolls the list to the top, collapses the bar and fades in at index
                // 0.
                nestedScrollViewHashtagListContainer.fullScroll(View.FOCUS_UP);
                nestedScrollViewHashtagListContainer.smoothScrollTo(0, 0);
                appBarLayout.setExpanded(false);
                recyclerViewHashtag.setItemAnimator(new FadeInDownAnimator(new DecelerateInterpolator(1.2f)));
                recyclerViewHashtag.getItemAnimator().setAddDuration(300);
                hashtagAdapter.addItemAt(placeholder, 0);
                hashtagAdapter.notifyItemInserted(0);
            }
            // Normalizes the hashtag, so "music" or "##music" both become "#music".
            pendingHashtag = toHashtag(s);
            // A suggested model already carries its image, so the image search is skipped and ""
            // is passed as the image.
            if (selectedItem != null && selectedItem.isSuggestedHashtagModel()) {
                if (inCaseOfReplacement) {
                    replaceHashtag(getSuggestionTitle(selectedItem), pendingHashtag, "");
                } else {
                    loadHashtagSummary(pendingHashtag, "");
                }
                return;
            }
            // Otherwise the first image result is looked up before the create or replace call.
            searchHashtagImage(s, inCaseOfReplacement);

        });

    }

    /**
     * Searches images for the query without '#'. The first result's URL, or "" when there are
     * none, goes to the create or replace call. The listener is replaced on every search.
     */
    private void searchHashtagImage(String query, boolean inCaseOfReplacement) {
        query = query.replaceAll("#", "");
        imageSearcher.search(query, SearchCategory.BING);
        imageSearcher.listener = new SearchResultsFetcher.SearchResultsListener() {

            @Override
            public void onImageResults(List<BingImageData> list) {
                String img = "";
                if (list.size() > 0) {
                    img = list.get(0).imageurl;
                }
                if (inCaseOfReplacement) {
                    replaceHashtag(getSuggestionTitle(selectedItem), pendingHashtag, img);
                } else {
                    loadHashtagSummary(pendingHashtag, img);
                }
            }

            @Override
            public void onGifResults(List<TenorGifData> list) {

            }

            @Override
            public void onMcpResults(List<MCPResultItemData> list) {
            }
        };
    }

    /**
     * Pushes the query into an existing adapter at once, then asks the suggest service.
     */
    private void searchAdapterRefresh() {
        if (searchAdapter != null) {
            searchAdapter.searchText = currentQuery;
            searchAdapter.notifyDataSetChanged();
        }
        ApiClients.getGoogleSuggestApi().search(currentQuery, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse s, Response response) {
                try {
                    if (suggestEnabled) {
                        JsonArray results = s.getAsJsonArray();
                        JsonArray suggestions = new JsonArray();
                        // results[0] echoes the query; ignore answers to an outdated query
                        if (!results.get(0).getAsString().equals(currentQuery)) {
                            return;
                        }
                        // A non-empty result list builds suggestions as two elements, the query
                        // and the result array; otherwise suggestions stays empty and the panel
                        // hides.
                        if (((JsonArray) results.get(1)).size() > 0) {
                            suggestions.add(new JsonPrimitive(currentQuery));
                            suggestions.add((JsonArray) results.get(1));
                            // Inside the 600 ms window after a hide, the panel stays closed even
                            // though results arrived.
                            if (showSuggestions) {
                                linearLayoutAutoSuggest.setVisibility(View.VISIBLE);
                            }
                        } else {
                            hideAutoSuggest();
                        }
                        // The first reply creates the adapter with its data and returns, since
                        // there is nothing more to update.
                        searchAdapter = (AutoSuggestAdapter) observableRecyclerViewHastTagResult.getAdapter();
                        if (searchAdapter == null) {
                            searchAdapter = new AutoSuggestAdapter(getContext(), currentQuery, suggestions,
                                    new AutoSuggestAdapter.AutoSuggestListener() {
                                        @Override
                                        public void onSuggestionClicked(String suggestion) {
                                            // Sets lastQuery before setText, so the watcher skips
                                            // a lookup for the clicked text, then submits in the
                                            // current mode.
                                            lastQuery = suggestion;
                                            editTextHashTag.setText(suggestion);
                                            submitHashtag(editTextHashTag, submitMode.equals("REPLACE_HASHTAG"));
                                        }
                                    });
                            observableRecyclerViewHastTagResult.setAdapter(searchAdapter);
                            return;
                        }
                        // suggestions holds 0 or 2 elements, so an empty reply passes "" as the
                        // query.
                        searchAdapter.update(suggestions, suggestions.size() > 0 ? currentQuery : "");
                        searchAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ignore) {

                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request hides the panel.
                linearLayoutAutoSuggest.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Removes every '#' and puts one in front: "##a#b" becomes "#ab".
     */
    private static String toHashtag(String s) {
        return "#" + s.replaceAll("#", "");
    }

    /**
     * Base slots take priority over purchased ones. For example, base_slots 0 and purchased_slots
     * 2 give "PURCHASED_SLOT", and both 0 give "SLOT_EMPTY".
     */
    static String getSlotType() {
        String res = "SLOT_EMPTY";
        SharedPreferences prefs = AppPrefs.getPreferences();
        int baseSlots = prefs.getInt("base_slots", 0);
        if (baseSlots > 0) {
            res = "BASE_SLOT";
        } else {
            int paid = prefs.getInt("purchased_slots", 0);
            if (paid > 0) {
                res = "PURCHASED_SLOT";
            }
        }
        return res;
    }

    final void moveCursorToEnd() {
        editTextHashTag.setSelection(editTextHashTag.getText().length());
    }

    /**
     * The cast requires the host to be MainActivity.
     */
    private void hideKeyboardAndClear() {
        ((MainActivity) getContext()).hideKeyboard();
        editTextHashTag.clearFocus();
        hideAutoSuggest();
    }

    /**
     * On API 21 and above the method is called directly; older versions reach it by reflection.
     * Any reflection error is ignored and the default keyboard behavior stays.
     */
    private void disableKeyboard() {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            editTextHashTag.setShowSoftInputOnFocus(false);
        } else {
            try {
                final Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(editTextHashTag, false);
            } catch (Exception ignored) {

            }
        }

    }


    /**
     * With no topics yet, the hint is left as set in the layout. Otherwise it names the next
     * ordinal when a slot is free: 2 topics gives "# Add a 3rd topic".
     */
    final void updateHint() {
        int n = getHashtagsCreatedCount();
        if (n > 0) {
            if (!getSlotType().equals("SLOT_EMPTY"))
                editTextHashTag.setHint("# Add a " + ordinalSuffix(n + 1) + " topic");
            else {
                editTextHashTag.setHint("# Add a topic");
            }
        }
    }

    /**
     * For example, 12 gives "12th", 22 gives "22nd" and 3 gives "3rd".
     */
    private static String ordinalSuffix(int n) {
        if (n == 11 || n == 12 || n == 13) return n + "th";
        switch (n % 10) {
            case 1:
                return n + "st";
            case 2:
                return n + "nd";
            case 3:
                return n + "rd";
            default:
                return n + "th";
        }
    }

    /**
     * Stored count of topics created, also read by setupUI and loadNextPage.
     */
    static int getHashtagsCreatedCount() {
        return AppPrefs.getPreferences().getInt("num_hashtags_created", 0);
    }

    /**
     * Read, add one, write back; loadHashtagSummary calls it after a successful create.
     */
    static void incrementHashtagsCreated() {
        int count = AppPrefs.getPreferences().getInt("num_hashtags_created", 0);
        AppPrefs.editor.putInt("num_hashtags_created", count + 1).commit();
    }

    /**
     * Spends a base slot before a purchased one, in the same order getSlotType checks them. For
     * example, base 1 and purchased 3 become base 0 and purchased 3.
     */
    private static void consumeSlot() {
        if (getSlotType().equals("BASE_SLOT")) {
            int baseSlots = AppPrefs.getPreferences().getInt("base_slots", 0);
            AppPrefs.editor.putInt("base_slots", baseSlots - 1).commit();
            return;
        }
        if (getSlotType().equals("PURCHASED_SLOT")) {
            int paid = AppPrefs.getPreferences().getInt("purchased_slots", 0);
            AppPrefs.editor.putInt("purchased_slots", paid - 1).commit();
        }
    }

    /**
     * Creates a topic. On a pass reply the placeholder is swapped for the real summary, the count
     * goes up, a slot is spent and the room is joined. On rejection or failure the placeholder is
     * removed and the locks released.
     */
    private void loadHashtagSummary(String hashtag, String img) {
        FenrozaApiClient.getApi().createHashtag(hashtag, img, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse s, Response response) {
                if (FenrozaApiClient.isPassResponse(s, null)) {
                    submitMode = "CREATE_HASHTAG";
                    editTextHashTag.setText("");
                    JsonObject dataObj = s.getAsJsonObject().getAsJsonObject("summary");
                    try {
                        JSONObject summaryJson = new JSONObject(dataObj.toString());
                        ChatSummary summary = new ChatSummary(summaryJson);
                        summary.setUserCreatedHashtag(true);
                        summary.setLoading(true);
                        // Branches are chosen by the fixed fields of this callback below.
                        if (removeExisting) {
                            ArrayList<ChatSummary> items = hashtagAdapter.items;
                            items.remove(position);
                            hashtagAdapter.notifyItemRemoved(position);
                            Thread.sleep(400);
                            appBarLayout.setExpanded(false);
                            Thread.sleep(400);
                        }
                        if (attachToSelected) {
                            int index = hashtagAdapter.items.indexOf(loadingItem);
                            if (index != -1) {
                                if (selectedItem != null) {
                                    summary.setSuggestedHashtagModel(selectedItem.isSuggestedHashtagModel());
                                    summary.setUserCreatedHashtag(true);
                                }
                                hashtagAdapter.items.set(index, summary);
                                // A 5 s delay passes before the row is redrawn and the add lock
                                // released, so for a successful create the lock lasts about 5.4 s.
                                new Handler().postDelayed(() -> refreshViewHolder(index, summary), 5000);
                            }
                        } else {
                            if (hashtagAdapter.getItemCount() > 0)
                                hashtagAdapter.addItemAt(summary, 0);
                            else hashtagAdapter.addItem(summary);
                            hashtagAdapter.notifyItemInserted(0);
                        }
                        // These three run only when the summary parsed without error.
                        incrementHashtagsCreated();
                        consumeSlot();
                        joinMeetup(summary.getRoomId());
                    } catch (JSONException e) {
                        //
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The hint moves to the next ordinal, and canSuggest is set back 300 ms later.
                    updateHint();
                    postSlotRelease();
                    // A count of 1 or less after the increment marks the first topic, which is
                    // announced on the event bus.
                    if (getHashtagsCreatedCount() <= 1) {
                        EventBus.getDefault().post(new FirstHashtagCreatedEvent());
                    }
                } else {
                    postSlotRelease();
                    releaseAddLock();
                    removeLoadingItem();
                }
                clearSelectedItem();
            }

            // Fixed flags of this callback. With these values success skips the removal step and
            // swaps the placeholder in place instead of inserting at index 0.
            private final boolean removeExisting = false;
            private final int position = 0;
            private final boolean attachToSelected = true;

            @Override
            public void failure(RetrofitError error) {
                postSlotRelease();
                releaseAddLock();
                submitMode = "CREATE_HASHTAG";
                removeLoadingItem();
                clearSelectedItem();
            }
        });
    }

    /**
     * Rebinds the row at position, if its holder is on screen, to show the real summary, then
     * releases the add lock. An exception from the cast skips the release.
     */
    private void refreshViewHolder(int position, ChatSummary meetup) {
        try {
            HashtagAdapter.HashtagItemViewHolder itemViewHolder;
            itemViewHolder = (HashtagAdapter.HashtagItemViewHolder)
                    recyclerViewHashtag.findViewHolderForAdapterPosition(position);
            if (itemViewHolder != null && itemViewHolder.hashtagViewHolder != null) {
                itemViewHolder.hashtagViewHolder.meetup = meetup;
                itemViewHolder.hashtagViewHolder.showSearchResult(meetup.getActiveUserCount() > 1, meetup, position);
            }
            releaseAddLock();
        } catch (Exception ignore) {

        }
    }


    private static void allowSuggestions() {
        canSuggest = true;
    }

    /**
     * Stops both timers; onResume creates new ones.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (highlightTimer != null) {
            highlightTimer.cancel();
            highlightTimer.purge();
        }
        if (messageTimer != null) {
            messageTimer.cancel();
            messageTimer.purge();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The socket listeners stay through a pause, so a message or stop_typing that arrives
        // while another screen is on top still reaches the list, which resume does not reload.
        if (socket != null) {
            // Each off passes the same final listener instance that onResume passed to on, so the
            // matching registration is removed.
            socket.off("connect", connectListener);
            socket.off("disconnect", disconnectListener);
            socket.off("connect_error", errorListener);
            socket.off("connect_timeout", errorListener);
            socket.off("typing", typingListener);
            socket.off("stop_typing", stopTypingListener);
            socket.off("meetup_message", meetupMessageListener);
        }
    }

    /**
     * True during a touch and for 2 s after it, and during holdRowsBriefly. While true, timers and
     * meetup messages leave the rows unchanged.
     */
    boolean isTouching = false;

    /**
     * Loads page 1 of the trending rows and inserts each at index i from 0, so they sit above the
     * existing rows in server order. For example, rows [s1,s2] with three trending rows become
     * [t1,t2,t3,s1,s2].
     */
    final void loadTrendingPage() {
        FenrozaApiClient.getApi().getNewHashtagUsers(1, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse s, Response response) {
                // The loading view closes on any reply, whether or not it passes.
                loadingView.dismissLoading();
                loadingView.setVisibility(View.GONE);
                initialLoadDone = true;
                if (FenrozaApiClient.isPassResponse(s, null)) {
                    JsonObject dataObj = s.getAsJsonObject();
                    int currentLoadedPageNumber = dataObj.get("page").getAsInt();
                    loadedPage = currentLoadedPageNumber;
                    if (currentLoadedPageNumber == 1 && hashtagAdapter != null) {
                        pageLoadListener.loading = false;
                    }
                    int i = 0;
                    JsonArray summaries = dataObj.getAsJsonArray("summary");
                    try {
                        // A JSON error stops the loop; rows already inserted stay.
                        for (; i < summaries.size(); i++) {
                            JsonObject blob = summaries.get(i).getAsJsonObject();
                            JSONObject summaryJson = new JSONObject(blob.toString());
                            ChatSummary summary = new ChatSummary(summaryJson);
                            summary.setUserCreatedHashtag(true);
                            hashtagAdapter.addItemAt(summary, i);
                            hashtagAdapter.notifyItemInserted(i);
                        }
                    } catch (JSONException ignore) {

                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Hides the list and input and shows the error view, whose retry reloads both.
                hideRecyclerAndContainer();
                loadingView.showError(HashTagHomeFragment.this.getClass().getSimpleName(), error);
            }
        });
    }

    /**
     * Appends the next suggestion page and joins each row's room.
     */
    final void loadNextPage() {
        if (requestedPage != loadedPage) return; // skip while a page request is still pending
        requestedPage++;
        FenrozaApiClient.getApi().getNewHashtagSuggestions(requestedPage, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse s, Response response) {
                loadingView.dismissLoading();
                loadingView.setVisibility(View.GONE);
                initialLoadDone = true;
                if (FenrozaApiClient.isPassResponse(s, null)) {
                    JsonObject dataObj = s.getAsJsonObject();
                    int currentLoadedPageNumber = dataObj.get("page").getAsInt();
                    loadedPage = currentLoadedPageNumber;
                    if (currentLoadedPageNumber == 1 && hashtagAdapter != null) {
                        pageLoadListener.loading = false;
                    }

                    JsonArray summaries = dataObj.getAsJsonArray("summary");
                    int i = 0;
                    // For a user with no topics, the first page that arrives also reveals the
                    // hidden list with the slide-in, unless a topic was already submitted.
                    if (AppPrefs.getPreferences().getInt("num_hashtags_created", 0) == 0) {
                        try {
                            for (; i < summaries.size(); i++) {
                                JsonObject blob = summaries.get(i).getAsJsonObject();
                                JSONObject summaryJson = new JSONObject(blob.toString());
                                ChatSummary summary = new ChatSummary(summaryJson);
                                // Suggestion rows are not user-created, so a socket message
                                // updates them in place instead of moving them to the top.
                                summary.setUserCreatedHashtag(false);

                                hashtagAdapter.addItem(summary);
                                hashtagAdapter.notifyItemInserted(hashtagAdapter.items.size() - 1);
                                joinMeetup(summary.getRoomId());
                            }
                        } catch (JSONException ignore) {

                        }
                        if (!hasSubmitted) {
                            showEditAndAnimate();
                        }
                    } else {
                        try {
                            for (; i < summaries.size(); i++) {
                                JsonObject blob = summaries.get(i).getAsJsonObject();
                                JSONObject summaryJson = new JSONObject(blob.toString());
                                ChatSummary summary = new ChatSummary(summaryJson);
                                summary.setUserCreatedHashtag(false);

                                hashtagAdapter.addItem(summary);
                                hashtagAdapter.notifyItemInserted(hashtagAdapter.items.size() - 1);
                                joinMeetup(summary.getRoomId());
                            }
                        } catch (JSONException ignore) {

                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideRecyclerAndContainer();
                // Rolls back the page bump so the next load-more or retry asks for the same page
                // again.
                requestedPage = loadedPage;
                loadingView.showError(HashTagHomeFragment.this.getClass().getSimpleName(), error);
            }
        });
    }

    /**
     * Hides the panel and blocks reopening it for 600 ms.
     */
    final void hideAutoSuggest() {
        linearLayoutAutoSuggest.setVisibility(View.GONE);
        delayShowSuggest();
    }

    private void delayShowSuggest() {
        showSuggestions = false;
        new Handler().postDelayed(() -> enableSuggest(), 600);
    }

    private void enableSuggest() {
        showSuggestions = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are registered each time the fragment resumes, once each as the socket drops a
        // repeat, and removed in onDestroy. join_summary is sent now and again on every connect, so
        // the server subscribes the user again after a reconnect.
        socket = ((FenrozaApp) getContext().getApplicationContext()).getSocketClient();
        socket.on("connect", connectListener);
        socket.on("disconnect", disconnectListener);
        socket.on("connect_error", errorListener);
        socket.on("connect_timeout", errorListener);
        socket.on("typing", typingListener);
        socket.on("stop_typing", stopTypingListener);
        socket.on("meetup_message", meetupMessageListener);
        // Connects and joins at once; connectListener sends join_summary again on each later
        // connect.
        socket.connect();
        socket.emit("join_summary", AppPrefs.getUserId());


        // TimerTask runs on a background thread, so view work goes through runOnUiThread. The
        // first run is after 1 s, then every 2 s.
        messageTimer = new Timer();
        messageTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) getContext()).runOnUiThread(() -> {
                    highlightRandomItem();
                });
            }
        }, 1000, 2000);

        // The same pattern with a 500 ms period.
        highlightTimer = new Timer();
        highlightTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) getContext()).runOnUiThread(() -> {
                    refreshRecentPeople();
                });
            }
        }, 1000, 500);
    }

    /**
     * Picks a random row in a window from the first fully visible row below the separator to
     * separator+15, capped at the last index. For example, separator 3, first visible 1 and 30
     * items give fv 4 and afi 18, so the pick is in 4..18. An off-screen holder throws, which is
     * caught.
     */
    private void refreshRecentPeople() {
        if (isTouching) return;
        int afi = hashtagAdapter.items.indexOf(hashtagAdapter.separator);
        int fv = ((LinearLayoutManager) recyclerViewHashtag.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        if (fv <= afi) fv = afi + 1;
        afi += 15;
        if (afi >= hashtagAdapter.items.size()) afi = hashtagAdapter.items.size() - 1;
        if (afi < fv) return;
        Random random = new Random();
        int randomPos = random.nextInt((afi - fv) + 1) + fv;
        if (highlightedPosition == randomPos) return;
        highlightedPosition = randomPos;
        try {
            HashtagAdapter.HashtagItemViewHolder viewHolder = (HashtagAdapter.HashtagItemViewHolder)
                    recyclerViewHashtag.findViewHolderForAdapterPosition(randomPos);
            if (viewHolder.hashtagViewHolder == null) return;
            HashtagViewHolder tagViewHolder = viewHolder.hashtagViewHolder;
            try {
                ArrayList<User> messages = tagViewHolder.meetup.getUserModels();
                if (messages.size() == 0) return;
                // retryCount is the holder's own counter, so each pick shows the next user in
                // turn, wrapping with the modulo.
                int index = tagViewHolder.retryCount++ % messages.size();
                User u = messages.get(Math.min(messages.size() - 1, index));
                if (u == null) return;
                // When the queue holds more than three children, its last child is removed before
                // the new avatar is queued.
                if (tagViewHolder.overlappingQueueLayoutRecentPeople.getChildCount() > 3) {
                    tagViewHolder.overlappingQueueLayoutRecentPeople.removeViewAt(tagViewHolder.overlappingQueueLayoutRecentPeople.getChildCount() - 1);
                }
                tagViewHolder.overlappingQueueLayoutRecentPeople.addQueuedView(
                        tagViewHolder.avatarAdapter.getOrCreateView(tagViewHolder.context, u));
            } catch (Exception ignored) { }
        } catch (Exception ignored) { }
    }

    /**
     * Despite its random choice elsewhere, this walks every row from fv up to, but not including,
     * afi and shows that row's next message. The name and the text come from the same index,
     * because pendingCount is incremented only on the second read. For example, 3 messages and
     * pendingCount 4 show message 1, and pendingCount becomes 5. An empty list throws on the
     * modulo, which is caught.
     */
    private void highlightRandomItem() {
        if (isTouching) return;
        int afi = hashtagAdapter.items.indexOf(hashtagAdapter.separator);
        int fv = ((LinearLayoutManager) recyclerViewHashtag.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        if (fv <= afi) fv = afi + 1;
        afi += 15;
        if (afi >= hashtagAdapter.items.size()) afi = hashtagAdapter.items.size() - 1;
        if (afi < fv) return;
        for (int x = fv; x < afi; x++) {
            try {
                HashtagAdapter.HashtagItemViewHolder viewHolder = (HashtagAdapter.HashtagItemViewHolder) recyclerViewHashtag.findViewHolderForAdapterPosition(x);
                if (viewHolder.hashtagViewHolder == null) continue;
                HashtagViewHolder tagViewHolder = viewHolder.hashtagViewHolder;
                try {
                    ArrayList<MeetupMessage> messages = tagViewHolder.meetup.getMeetupMessageModels();
                    tagViewHolder.textViewFromFirstName.setText(messages.get(Math.min(
                            messages.size() - 1, tagViewHolder.pendingCount % messages.size()))
                            .getFromUserFirstName() + ": ");
                    tagViewHolder.textViewLastMessage.setText(messages.get(Math.min(
                            messages.size() - 1, tagViewHolder.pendingCount++ % messages.size()))
                            .getText());
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            } catch (Exception ignored) { }
        }
    }

    /**
     * Taken from the application in onResume, so it is null before the first resume; joinMeetup
     * and onDestroy check for that.
     */
    SocketClient socket;


    /**
     * Sends room_id and user_id so this user gets the room's messages and typing events. Before
     * onResume sets socket, nothing is sent.
     */
    private void joinMeetup(String roomId) {
        try {
            JSONObject args = new JSONObject();
            args.put("room_id", roomId);
            args.put("user_id", AppPrefs.getUserId());
            if (socket != null) socket.emit("join_meetup", args);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();

        }
    }


    /**
     * Removes the current placeholder if it is still in the list.
     */
    private void removeLoadingItem() {
        int index = hashtagAdapter.items.indexOf(loadingItem);
        if (index != -1) {
            hashtagAdapter.items.remove(index);
            hashtagAdapter.notifyItemRemoved(index);
        }
    }

    /**
     * Replaces a set selectedItem with an empty ChatSummary instead of null, so later code sees an
     * object with no data.
     */
    private void clearSelectedItem() {
        if (this.selectedItem != null) {
            this.selectedItem = new ChatSummary();
        }
    }

    private void postSlotRelease() {
        // Sets canSuggest back after 300 ms.
        new Handler().postDelayed(() -> allowSuggestions(), 300);
    }

    private void hideRecyclerAndContainer() {
        recyclerViewHashtag.setVisibility(View.GONE);
        editTextHashTagContainer.setVisibility(View.GONE);
    }

    /**
     * Slides the list up from its own height to 0 over 800 ms with a decelerating curve. For
     * example, height 1000 at progress 0.25 puts the list at y 750. Setting hasSubmitted makes it
     * run once.
     */
    private void showEditAndAnimate() {
        hasSubmitted = true;
        final float endVisibility = nestedScrollViewHashtagListContainer.getHeight();
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(800);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                float animationProgress = (float) animation.getAnimatedValue();
                float y = ((1 - animationProgress) * endVisibility);
                nestedScrollViewHashtagListContainer.post(()
                        -> nestedScrollViewHashtagListContainer.setTranslationY(y));
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator a) {
                // The list starts fully offset and is only then made visible, so it does not flash
                // at its final spot.
                nestedScrollViewHashtagListContainer.post(()
                        -> nestedScrollViewHashtagListContainer.setTranslationY(endVisibility));
                nestedScrollViewHashtagListContainer.post(()
                        -> nestedScrollViewHashtagListContainer.setVisibility(View.VISIBLE));
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }
        });
        valueAnimator.start();
    }

    /**
     * Sends join_summary again on every connect, so the server subscribes this user again after a
     * reconnect.
     */
    private final SocketEvents.EventCallback connectListener = (args) -> {
        socket.emit("join_summary", AppPrefs.getUserId());
    };

    private final SocketEvents.EventCallback disconnectListener = (args) -> {

    };

    private final SocketEvents.EventCallback errorListener = (args) -> {

    };

    /**
     * Called off the UI thread; the update is posted to the list's thread. A message that arrives
     * while isTouching is dropped, not queued.
     */
    private final SocketEvents.EventCallback meetupMessageListener = new SocketEvents.EventCallback() {
        @Override
        public void call(Object... args) {
            if (recyclerViewHashtag == null) return;
            JSONObject data = (JSONObject) args[0];
            if (data == null) return;
            if (isTouching) return;
            recyclerViewHashtag.post(() -> postMeetupMessage(data));
        }

        private void postMeetupMessage(JSONObject data) {
            // Turns off the item animator so moving rows does not animate.
            recyclerViewHashtag.setItemAnimator(null);
            MeetupMessage message = new MeetupMessage(data);
            // The lookup uses indexOf with a probe that carries only the room id, so it finds a
            // row only if ChatSummary equality matches on that.
            ChatSummary probe = new ChatSummary();
            probe.setRoomId(message.getRoomId());
            int index;
            if ((index = hashtagAdapter.items.indexOf(probe)) != -1) {
                final ChatSummary modelToUpdate = hashtagAdapter.items.get(index);
                // Placeholder rows ignore messages until their real summary arrives.
                if (modelToUpdate.isLoading()) return;
                modelToUpdate.setMeetupMessage(message);
                // User-created rows with a new message move to the top; suggestion rows only
                // redraw in place.
                if (modelToUpdate.isUserCreatedHashtag()) {
                    // Move this item to the top
                    hashtagAdapter.items.remove(index);
                    hashtagAdapter.notifyItemRemoved(index);
                    hashtagAdapter.items.add(0, modelToUpdate);
                    hashtagAdapter.notifyItemInserted(0);
                } else {
                    hashtagAdapter.notifyItemChanged(index);
                }
            }
        }
    };

    /**
     * Marks the matching row as typing, with the sender's name when the payload has
     * from_user_name, and redraws its holder if it is on screen. A missing holder throws, which is
     * caught.
     */
    private final SocketEvents.EventCallback typingListener = new SocketEvents.EventCallback() {
        @Override
        public void call(Object... args) {
            if (recyclerViewHashtag == null) return;
            recyclerViewHashtag.post(() -> handleTyping(args));
        }

        private void handleTyping(Object[] args) {
            try {
                JSONObject data = (JSONObject) args[0];
                // The probe is built from the whole payload and matched with indexOf, the same way
                // handleStopTyping does it.
                ChatSummary probe = new ChatSummary(data);
                int index;
                if ((index = hashtagAdapter.items.indexOf(probe)) != -1) {
                    if (hashtagAdapter.items.get(index).isLoading()) return;
                    if (data.has("from_user_name")) {
                        String fromUserName = data.getString("from_user_name");
                        hashtagAdapter.items.get(index).setTypingUserName(fromUserName);
                        hashtagAdapter.items.get(index).setTyping(true);
                    }
                    try {
                        HashtagAdapter.HashtagItemViewHolder itemViewHolder;
                        itemViewHolder = (HashtagAdapter.HashtagItemViewHolder)
                                recyclerViewHashtag.findViewHolderForAdapterPosition(index);
                        if (itemViewHolder.hashtagViewHolder != null) {
                            itemViewHolder.hashtagViewHolder.updateLastMessage(
                                    hashtagAdapter.items.get(index),
                                    true, hashtagAdapter.items.get(index).getActiveUserCount() > 1);
                        }
                    } catch (Exception ignore) {

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Clears the typing flag of the matching row when the payload has from_user_name, then redraws
     * the visible holder.
     */
    private final SocketEvents.EventCallback stopTypingListener = new SocketEvents.EventCallback() {
        @Override
        public void call(Object... args) {
            if (recyclerViewHashtag == null) return;
            recyclerViewHashtag.post(() -> handleStopTyping(args));
        }

        private void handleStopTyping(Object[] args) {
            JSONObject data = (JSONObject) args[0];
            ChatSummary probe = new ChatSummary(data);
            int index;
            if ((index = hashtagAdapter.items.indexOf(probe)) != -1) {
                // Placeholder rows are skipped, as in the other socket handlers.
                if (hashtagAdapter.items.get(index).isLoading()) return;
                if (data.has("from_user_name")) {
                    hashtagAdapter.items.get(index).setTyping(false);
                }
                try {
                    HashtagAdapter.HashtagItemViewHolder itemViewHolder;
                    itemViewHolder = (HashtagAdapter.HashtagItemViewHolder)
                            recyclerViewHashtag.findViewHolderForAdapterPosition(index);
                    if (itemViewHolder.hashtagViewHolder != null) {
                        itemViewHolder.hashtagViewHolder.updateLastMessage(
                                hashtagAdapter.items.get(index),
                                true, hashtagAdapter.items.get(index).getActiveUserCount() > 1);
                    }
                } catch (Exception ignore) {

                }
            }
        }
    };
}
