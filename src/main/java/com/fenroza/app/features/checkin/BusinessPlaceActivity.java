/*
 * Shows one business place's conversation feed, with place details and a check-in header stacked
 * above the messages and a composer for posting new ones. onCreate does all the wiring. It reads
 * the place id from the intent and attaches a Firebase child listener to that place's
 * conversations node. It builds the list with three header views and an empty
 * PlaceConversationAdapter, then requests the place details and the first conversation page over
 * Retrofit. A sent message is shown locally at once and removed if the request fails, while other
 * users' messages arrive through the Firebase listener. Checkout runs through a yes/no dialog
 * guarded by checkoutPending, and onDestroy detaches the Firebase listener.
 */
package com.fenroza.app.features.checkin;

import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.ActivityNavigator;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.PlaceConversationAdapter;
import com.fenroza.app.CheckInPeopleView;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.InvalidSessionEvent;
import com.fenroza.app.KeyboardHelper;
import com.fenroza.app.MessageStatus;
import com.fenroza.app.NavigationDrawerActivity;
import com.fenroza.app.NewUpdateEvent;
import com.fenroza.app.PlaceDetailsView;
import com.fenroza.app.PlaceImageCallback;
import com.fenroza.app.SearchClickListener;
import com.fenroza.app.TimeUtils;
import com.fenroza.app.ToggleListener;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.YesNoDialog;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.activity.UserFeedbackActivity;
import com.fenroza.app.custom.emoji.EmojiconEditText;
import com.fenroza.app.custom.emoji.KeyBoardSwitchButton;
import com.fenroza.app.custom.observablescrollview.ObservableListView;
import com.fenroza.app.datamodel.Place;
import com.fenroza.app.features.people.PeopleListActivity;
import com.fenroza.app.features.search.SearchActivity;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.makefriends.status.video.R;

import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Overrides the drawer base class's hooks (startScreen, onHeaderOffsetChanged,
 * onKeyboardVisibilityChanged) and reads its inherited headerHeight field in the overlay and fade
 * calculations.
 */
public class BusinessPlaceActivity extends NavigationDrawerActivity {

    /**
     * Second list header; its measured height plus headerHeight forms the scroll range used to
     * compute the blue overlay's alpha.
     */
    PlaceDetailsView placeHeader;
    private CheckInPeopleView checkinHeader;

    TextView placeNameView;
    private View peopleCheckinLayout;
    private View checkoutAction;
    TextView charLimitView;

    ProgressBar progressBar;
    View headerLayout;
    ImageView sendButton;
    EmojiconEditText messageInput;
    View blueOverlay;
    ObservableListView feedList;
    String placeId;
    /**
     * Read once, when the activity is constructed, from the "character_limit_post" preference,
     * falling back to 300; it drives both the remaining-character counter and whether send is
     * enabled.
     */
    int characterLimit = AppPrefs.getPreferences().getInt("character_limit_post", 300);

    /**
     * Set by the first back press and cleared by a delayed runnable 3000 ms later, so only a
     * second press inside that window exits.
     */
    boolean exitArmed = false;
    /**
     * Keeps a second checkout dialog from opening while one is showing; it is cleared by No or by
     * dismissal.
     */
    boolean checkoutPending = false;

    /**
     * Page number for conversation requests; it is pre-incremented before the first request, so
     * that request asks for page 1.
     */
    private int checkinPage = 0;
    /**
     * Null until the place-details request succeeds, so handlers that read it must cope with it
     * being unset.
     */
    Place place;
    private DatabaseReference conversationsRef;
    private ChildEventListener conversationListener;
    boolean autoScroll = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_checkin);


        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        ViewUtils.tintProgressBar(this, progressBar);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extras, placeId stays null; it feeds the Firebase path, the check-in header
            // and every API call made here.
            placeId = bundle.getString("argPlaceId");
        }

        // The listener attached below receives each child of places/<placeId>/conversations as one
        // message entry.
        conversationsRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://chat-db.example")
                .child("places/" + placeId + "/conversations");

        // Firebase calls onChildAdded for each child already present when the listener is
        // attached, and then for each new one. Entries from the current user are skipped because
        // the send handler already adds the user's own messages locally.
        conversationListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot) {
                // Assumes each child is a map holding a nested "user" map with an "id"; a child
                // without them would throw here.
                HashMap<String, Object> value = (HashMap<String, Object>) snapshot.getValue();
                HashMap<String, Object> userObj = (HashMap<String, Object>) value.get("user");
                String id = userObj.get("id").toString();
                if (!AppPrefs.isCurrentUserId(id)) {
                    PlaceConversationAdapter adapter = getConversationAdapter();
                    if (adapter != null) {
                        MessageStatus mStatus = PlaceConversationAdapter.fromMap(value);
                        adapter.messages.add(mStatus);
                        adapter.notifyDataSetChanged();
                        // Jumps the list toward the newest entry after appending.
                        feedList.setSelection(adapter.getCount());
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }
        };
        // Attached for the life of the activity and removed again in onDestroy.
        conversationsRef.addChildEventListener(conversationListener);

        initDrawer("");

        blueOverlay = findViewById(R.id.blue_alpha_overlay);
        placeNameView = (TextView) findViewById(R.id.textview_placecheckin_name);
        checkoutAction = findViewById(R.id.linearlayout_placecheckin_checkout_action);
        checkoutAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCheckoutDialog();
            }
        });

        charLimitView = (TextView) findViewById(R.id.char_limit_info);
        // The counter starts at the full limit because the input is empty.
        charLimitView.setText(String.valueOf(characterLimit));

        messageInput = (EmojiconEditText) findViewById(R.id.edittext_place_checkin_conversation);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts the trimmed text, so whitespace alone disables send. With a limit of 300,
                // 301 trimmed characters turn the counter red, disable send and show -1.
                int charCount = messageInput.getText().toString().trim().length();
                if (charCount == 0) {
                    charLimitView.setTextColor(Color.parseColor("#ff888888"));
                    sendButton.setEnabled(false);
                    sendButton.setImageResource(R.drawable.footer_chat_send_disabled);
                } else if (charCount <= characterLimit) {
                    charLimitView.setTextColor(Color.parseColor("#ff888888"));
                    sendButton.setEnabled(true);
                    sendButton.setImageResource(R.drawable.footer_chat_send_normal);
                } else {
                    charLimitView.setTextColor(Color.RED);
                    sendButton.setEnabled(false);
                    sendButton.setImageResource(R.drawable.footer_chat_send_disabled);
                }

                // Remaining characters are limit minus count and can go negative, which is what
                // the red state signals.
                charLimitView.setText(String.valueOf(characterLimit - charCount));
            }
        });

        sendButton = (ImageView) findViewById(R.id.imageview_place_checkin_conv_send_action);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is both the text shown locally and the text posted to the
                // server.
                final String message = messageInput.getText().toString().trim();
                if (!TextUtils.isEmpty(message)) {
                    final MessageStatus mStatus = new MessageStatus();
                    PlaceConversationAdapter adapter = getConversationAdapter();
                    if (adapter != null) {
                        // Local copy built from the stored user profile with a GMT timestamp. It
                        // is shown immediately and removed again if the server call fails.
                        mStatus.setUserId(AppPrefs.getUserId());
                        mStatus.setName(AppPrefs.getFirstName());
                        mStatus.setUserPic(AppPrefs.getProfilePicture());
                        mStatus.setMessage(message);
                        mStatus.setType("CHAT");
                        mStatus.setTimestampStr(TimeUtils.currentTimestampGmt());
                        adapter.messages.add(mStatus);
                        adapter.notifyDataSetChanged();
                        feedList.setSelection(adapter.getCount());
                    }

                    // Clearing the input fires the watcher above, which resets the counter to the
                    // limit and disables send.
                    messageInput.setText("");

                    // On success the response is only passed to isPassResponse; the local copy
                    // already shown stays in the list either way.
                    FenrozaApiClient.getApi().createPlaceConversation(placeId, message, new retrofit.Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            FenrozaApiClient.isPassResponse(apiResponse, response);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            PlaceConversationAdapter adapter = getConversationAdapter();
                            // The list is refreshed only when the local copy was actually found
                            // and removed.
                            if (adapter != null && adapter.messages.remove(mStatus)) {
                                adapter.notifyDataSetChanged();
                            }
                            // The failed text is put back only if the user hasn't typed a new
                            // draft, so a draft in progress is not overwritten.
                            if (messageInput.getText().toString().trim().length() == 0) {
                                messageInput.setText(message);
                            }
                        }
                    });
                }
            }
        });

        feedList = (ObservableListView) findViewById(R.id.list_view_place_checkin_feed);
        peopleCheckinLayout = findViewById(R.id.linearlayout_placecheckin_people_checkin);
        peopleCheckinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until place details have loaded, because the intent needs the
                // place's id and type.
                if (place == null) {
                    return;
                }
                Intent i = new Intent(BusinessPlaceActivity.this, PeopleListActivity.class);
                i.putExtra("placeId", place.getId());
                i.putExtra("placeType", place.getType());
                startActivity(i);
            }
        });

        // Built for this place with the "BUSINESS_PLACE" type and added below as the third list
        // header; its listener keeps the people count in the top layout up to date.
        checkinHeader = new CheckInPeopleView(this, placeId, "BUSINESS_PLACE");
        CheckInPeopleView.OnNewCheckInListener listener = new CheckInPeopleView.OnNewCheckInListener() {
            @Override
            public void onCheckInCountChanged(Long peopleCount) {
                TextView peopleCountView = (TextView) findViewById(R.id.textview_placecheckin_people_count);
                peopleCountView.setText(peopleCount.toString());
            }

            @Override
            public void onPeopleCountTapped() {
                // Opens the same people list as tapping the people layout, passing the place's id
                // and type.
                Intent i = new Intent(BusinessPlaceActivity.this, PeopleListActivity.class);
                i.putExtra("placeId", place.getId());
                i.putExtra("placeType", place.getType());
                startActivity(i);
            }
        };
        checkinHeader.setOnNewCheckInListener(listener);

        String messageStr = getString(R.string.view_checkin_people_invite);

        // this is a fake view to expand actual header to Full Height
        LayoutInflater layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; its minimum height is set only after layout, in the runnable
        // posted to headerLayout below.
        View fakeHeaderView = layoutinflater.inflate(R.layout.view_fake_header, null);
        // Header order matters: the spacer, then place details, then the check-in view all sit
        // above the messages.
        feedList.addHeaderView(fakeHeaderView);

        placeHeader = new PlaceDetailsView(this);
        feedList.addHeaderView(placeHeader);
        feedList.addHeaderView(checkinHeader);
        feedList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Overlay alpha is scroll distance over (headers height minus footer height). For
                // example, with headerHeight 200, a place header of 400 and a footer of 100, the
                // range is 500, so a scrollY of 250 gives alpha 0.5.
                int scrollY = feedList.getCurrentScrollY();
                int headersHeight = headerHeight + placeHeader.getHeight();
                int footerHeight = findViewById(R.id.linearlayout_place_checkin_layout).getHeight();
                float alpha = scrollY / (float) (headersHeight - footerHeight);
                blueOverlay.setAlpha(alpha);
            }
        });

        // An empty adapter is attached at once, so getConversationAdapter finds it and the first conversation
        // page takes the branch that adds to it.
        PlaceConversationAdapter cmAdapter = new PlaceConversationAdapter(this);
        // ListView wraps an adapter in a HeaderViewListAdapter when header views exist, which is
        // why getAdapter() is later cast to that wrapper.
        feedList.setAdapter(cmAdapter);

        final View footerView = findViewById(R.id.linearlayout_place_checkin_layout);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSidePane();
            }
        });

        headerLayout = findViewById(R.id.linearlayout_place_checkin_header);
        // Posting defers the work until after layout, so real heights are available. The spacer's
        // height becomes header height minus footer height, for example 600 − 100 = 500.
        headerLayout.post(new Runnable() {
            @Override
            public void run() {
                fakeHeaderView.setMinimumHeight(headerLayout.getHeight() - footerView.getHeight());
            }
        });

        KeyBoardSwitchButton buttonSwitch = (KeyBoardSwitchButton) findViewById(R.id.keyboard_switch_action);

        bindFooterHamburger();
        initScrollView(feedList, headerLayout, findViewById(R.id.header));

        // Binds the emoji/keyboard switch to the input. When the toggle is on, it hides the footer
        // hamburger and jumps to the latest message.
        KeyboardHelper kHelper = new KeyboardHelper(this, findViewById(R.id.frame_container));
        kHelper.init();
        kHelper.attach(messageInput, buttonSwitch);
        kHelper.toggleListener = new ToggleListener() {
            @Override
            public void onToggle(boolean switched) {
                View footerHamburger = findViewById(R.id.footer_hamburger);
                footerHamburger.setVisibility(switched ? View.GONE : View.VISIBLE);

                if (switched) {
                    PlaceConversationAdapter adapter = getConversationAdapter();
                    if (adapter != null) {
                        feedList.setSelection(adapter.getCount());
                    }
                }
            }
        };

        // The overlay stays fully opaque while details load and is cleared only when the request
        // succeeds.
        blueOverlay.setAlpha(1);
        FenrozaApiClient.getApi().getPlaceDetails(placeId, new retrofit.Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                blueOverlay.setAlpha(0);
                JsonObject json = apiResponse.getAsJsonObject();
                // Only the first element of "places" is used; an empty array leaves place null and
                // the header unfilled.
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray places = json.getAsJsonArray("places");
                    if (places.size() > 0) {
                        JsonObject placeJson = (JsonObject) places.get(0);
                        place = new Place(placeJson);
                        placeHeader.place = place;
                        // The place image is requested only when its path is non-empty, and
                        // PlaceImageCallback applies the loaded bitmap to the place header.
                        if (place.getImage().length() > 0) {
                            ImageUtils.loadBitmapCallback(placeHeader.getContext(), place.getImage(),
                                    new PlaceImageCallback(placeHeader));
                        }
                        placeNameView.setText(place.getName());
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

        showProgress(true);
        // The page counter is incremented before the request, so this first call asks for page 1.
        checkinPage++;
        FenrozaApiClient.getApi().getPlaceConversation(placeId, checkinPage, new retrofit.Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                showProgress(false);
                JsonObject json = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray conversations = json.getAsJsonArray("place_conversations");
                    PlaceConversationAdapter adapter;
                    HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) feedList.getAdapter();
                    if (headerAdapter == null) {
                        adapter = new PlaceConversationAdapter(BusinessPlaceActivity.this);
                        adapter.addMessages(conversations);
                        feedList.setAdapter(adapter);
                    } else {
                        // Unwraps the adapter from the header wrapper, appends this page's
                        // conversations and refreshes the list.
                        adapter = (PlaceConversationAdapter) headerAdapter.getWrappedAdapter();
                        adapter.addMessages(conversations);
                        adapter.notifyDataSetChanged();
                    }

                    if (adapter.getCount() > 0) {
                        if (autoScroll) {
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure only the spinner is hidden; the list keeps whatever the Firebase
                // listener has already added.
                showProgress(false);
            }
        });

        ImageView searchMenu = (ImageView) findViewById(R.id.header_search);
        // The search icon may be absent from this layout, so it is wired only when found.
        // SINGLE_TOP reuses a SearchActivity that is already at the top of the stack.
        if (searchMenu != null) {
            searchMenu.setVisibility(View.VISIBLE);
            Intent intent = new Intent(this, SearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            searchMenu.setOnClickListener(new SearchClickListener(this, this, intent));
        }

        final View menuAction = findViewById(R.id.header_menu);
        menuAction.setVisibility(View.VISIBLE);
        menuAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ContextThemeWrapper popCont = new ContextThemeWrapper(BusinessPlaceActivity.this, R.style.MenuStyle);
                final android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(popCont, v);
                popupMenu.inflate(R.menu.menu_tab_screens);
                // The icon shows its selected state while the popup is open and is restored by the
                // dismiss listener below.
                final ImageView imageView = (ImageView) findViewById(R.id.header_menu_icon);
                imageView.setImageResource(R.drawable.header_menu_selected);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Only three item ids are handled; any other item does nothing.
                        switch (menuItem.getItemId()) {
                            case R.id.app_invite:
                                FenrozaApiClient.shareInvite(BusinessPlaceActivity.this);
                                break;

                            case R.id.feedback:
                                // Both feedback and rate-us record the feedback action in
                                // preferences before navigating.
                                AppPrefs.onFeedbackAction();
                                Intent intent = new Intent(BusinessPlaceActivity.this, UserFeedbackActivity.class);
                                BusinessPlaceActivity.this.startActivity(intent);
                                break;

                            case R.id.rate_us:
                                AppPrefs.onFeedbackAction();
                                Intent intent_rateus = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.makefriends.status.video"));
                                BusinessPlaceActivity.this.startActivity(intent_rateus);
                                break;


                        }

                        // Returning false reports the click as not consumed.
                        return false;
                    }
                });

                popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu popupMenu) {
                        imageView.setImageResource(R.drawable.header_menu_normal);
                    }
                });
                popupMenu.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Detaching the Firebase listener stops message callbacks from touching this activity's
        // views after it is destroyed.
        if (conversationsRef != null && conversationListener != null) {
            conversationsRef.removeEventListener(conversationListener);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the "firstTime" extra is true, Back opens the checkout dialog instead of the
        // double-press exit.
        boolean showYesNoDialog = getIntent().getBooleanExtra("firstTime", false);
        if (showYesNoDialog) {
            showCheckoutDialog();
        } else {
            final Toast toast = Toast.makeText(this, R.string.doubleback_exit_message, Toast.LENGTH_SHORT);
            // The first press only arms the exit and shows the toast. A second press within 3000
            // ms cancels the toast, moves the task to the back and finishes the activity.
            if (exitArmed) {
                toast.cancel();
                moveTaskToBack(true);
                finish();
            }
            exitArmed = true;
            toast.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitArmed = false;
                }
            }, 3000);
        }
    }

    @Override
    public final void startScreen(String screenType) {
        // Requests for the "HOME" screen are ignored here, and every other screen type goes to the
        // base class.
        if (!"HOME".equals(screenType)) {
            super.startScreen(screenType);
        }
    }

    @Override
    public final void onHeaderOffsetChanged(float offset) {
        peopleCheckinLayout.setVisibility(View.VISIBLE);
        // Any running keyboard fade is cancelled first so it can't override the alpha set here.
        // For example, an offset of -100 with headerHeight 200 gives alpha 0.5.
        peopleCheckinLayout.animate().cancel();
        peopleCheckinLayout.setAlpha(Math.abs(offset / headerHeight));
    }

    @Override
    public final void onKeyboardVisibilityChanged(final boolean removed) {
        // Fades to 0 when removed is true and to 1 otherwise, over 200 ms. The layout is made
        // visible at the start of a fade-in and set to GONE at the end of a fade-out.
        ViewPropertyAnimator animate = peopleCheckinLayout.animate().alpha(removed ? 0f : 1f);
        animate.setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (!removed) {
                            peopleCheckinLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (removed) {
                            peopleCheckinLayout.setVisibility(View.GONE);

                            // Once the layout is gone, the overlay alpha is recomputed with the
                            // same formula as the scroll listener.
                            int scrollY = feedList.getCurrentScrollY();
                            int headersHeight = headerHeight + placeHeader.getHeight();
                            int footerHeight = findViewById(R.id.linearlayout_place_checkin_layout).getHeight();
                            float alpha = scrollY / (float) (headersHeight - footerHeight);
                            blueOverlay.setAlpha(alpha);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A cancel, such as the one in onHeaderOffsetChanged, also recomputes the
                        // overlay, so its alpha doesn't stay stale.
                        int scrollY = feedList.getCurrentScrollY();
                        int headersHeight = headerHeight + placeHeader.getHeight();
                        int footerHeight = findViewById(R.id.linearlayout_place_checkin_layout).getHeight();
                        float alpha = scrollY / (float) (headersHeight - footerHeight);
                        blueOverlay.setAlpha(alpha);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // yes, do nothing here
                    }
                }).start();
    }

    /**
     * Returns the message adapter inside the header wrapper, or null before any adapter is set.
     * The cast assumes headers were added before setAdapter, as onCreate does.
     */
    final PlaceConversationAdapter getConversationAdapter() {
        PlaceConversationAdapter chatAdapter = null;
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) feedList.getAdapter();
        if (adapter != null) {
            chatAdapter = (PlaceConversationAdapter) adapter.getWrappedAdapter();
        }

        return chatAdapter;
    }

    private void showProgress(boolean show) {

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    final void showCheckoutDialog() {
        // The checkoutPending flag makes repeated Back presses or taps show only one dialog.
        if (!checkoutPending) {
            YesNoDialog dialog = new YesNoDialog(this) {
                @Override
                public void onYesClicked() {
                    // Local checkout state is updated, and the activity finishes, only when the
                    // request succeeds.
                    showProgress(true);
                    FenrozaApiClient.getApi().checkOut(placeId, new retrofit.Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            // On success: the app-level checkout hook runs, a toast names the
                            // place if it has loaded, the activity finishes, and the stored
                            // check-in is cleared.
                            FenrozaApp.onCheckOut();
                            if (place != null) {
                                Toast.makeText(BusinessPlaceActivity.this, BusinessPlaceActivity.this.getString(R.string.toast_checkout, place.getName()), Toast.LENGTH_SHORT).show();
                            }
                            BusinessPlaceActivity.this.finish();
                            AppPrefs.clearCheckin();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On failure the spinner is hidden and a generic error toast appears;
                            // the activity stays open.
                            showProgress(false);
                            FenrozaApp.showToast(BusinessPlaceActivity.this, R.string.error_occured);
                        }
                    });
                }

                @Override
                public void onNoClicked() {
                    // Resets the flag so the dialog can be opened again.
                    checkoutPending = false;
                }
            };
            dialog.setTitleResource(R.string.checkout_title_on_back_button);
            dialog.setMessageResource(R.string.checkout_msg_on_back_button);
            dialog.hideIcon();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    checkoutPending = false;
                }
            });
            dialog.show();
            // The flag is set after show(); the dismiss listener clears it when the dialog closes.
            checkoutPending = true;
        }
    }

    /**
     * Event bus handler: shows the update prompt unless the activity is already finishing.
     */
    @Subscribe
    public void newUpdateEvent(NewUpdateEvent newUpdateEvent) {
        if (!isFinishing()) {
            ActivityNavigator.showUpdatePrompt(this);
        }
    }

    @Subscribe
    public void invalidSessionEvent(InvalidSessionEvent invalidSession) {
        // An invalid-session event logs the user out from this screen.
        AppPrefs.logout(BusinessPlaceActivity.this);
    }
}
