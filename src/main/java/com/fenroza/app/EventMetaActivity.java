/*
 * Base screen for an event's meta lists. It reads "event_id" from the intent, fetches the event,
 * and fills the header and RSVP controls once EventFetchCallback delivers it. Subclasses supply
 * the footer helper, paging and the count label. An RSVP tap changes the local answer, count and
 * toggles at once and then sends the request. RsvpJoinCallback and RsvpCancelCallback call
 * undoRsvp if that request fails. showFooterLoader, bindRsvpButtons and the invite sheet all read
 * state that only onEventLoaded sets, so they must run after it.
 */
package com.fenroza.app;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.viewholder.InviteCardView;
import com.fenroza.app.datamodel.Event;
import com.fenroza.app.features.events.details.EventDetailActivity;
import com.makefriends.status.video.R;

public abstract class EventMetaActivity extends MainActivity implements View.OnClickListener {

    protected String hostId;
    public TextView goingCountText;
    protected View footerView;
    public String eventId;
    /**
     * Its goingCount is changed in place by RSVP taps and by undoRsvp.
     */
    protected Event event;

    public RecyclerView guestList;
    protected int pageOffset = 0;
    private View footerLoader;

    /**
     * Kept equal to rsvpStatus == GOING; the tap handlers and undoRsvp update the two together.
     */
    private boolean isGoing;
    private boolean openDetailsOnBack;

    /**
     * PENDING only until the fetched event supplies its own status in onEventLoaded.
     */
    private EventDetailActivity.RsvpStatus rsvpStatus = EventDetailActivity.RsvpStatus.PENDING;

    protected EventMetaActivity() {}

    /**
     * The adapter that showFooterLoader adds footerLoader to and removes it from.
     */
    protected abstract HeaderFooterRecyclerAdapter getFooterHelper();
    protected abstract void loadNextPage();

    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        setContentView(R.layout.activity_event_meta_details);
        Bundle params = getIntent().getExtras();
        // The id comes only from an "event_id" extra; without one the activity finishes before any
        // fetch is made.
        if (params != null && params.containsKey("event_id")) eventId = params.getString("event_id");
        if (eventId == null) { finish(); return; }
        // The callback sets event and then calls onEventLoaded. Until that runs, event and
        // the bound views are null.
        FenrozaApiClient.getApi().getSingleEvent(eventId, new EventFetchCallback(this));
    }

    protected void onEventLoaded() {

        // showFooterLoader adds or removes this footer, so it must exist before that call.
        footerLoader = ViewUtils.createLoaderFooter(this);

        hostId = event.host.id;

        // event.rsvpStatus must exactly match an RsvpStatus constant name; any other string makes
        // valueOf throw, and so does null.
        rsvpStatus = EventDetailActivity.RsvpStatus.valueOf(event.rsvpStatus);
        isGoing = (rsvpStatus == EventDetailActivity.RsvpStatus.GOING);

        TextView eventTitle = (TextView) findViewById(R.id.event_title);
        TextView eventLocation = (TextView) findViewById(R.id.event_location);

        String eventLocationValue = event.location;

        // Truncation runs before newlines are replaced. For example, a 40-character location
        // becomes its first 32 characters plus "...", 35 characters in all.
        if (eventLocationValue.length() > 32) eventLocationValue = eventLocationValue.substring(0, 32) + "...";

        eventLocationValue = eventLocationValue.replace("\n", " ").replace("\r", " ");

        // For an online event the text is replaced whole, so the truncation above has no effect;
        // the distance suffix below can still be appended.
        if (event.isOnline){
            eventLocationValue = getResources().getString(R.string.online_event);
        }

        // Only "ALL" privacy events show a distance; for example, a distance of 3 appends " (3
        // Km)".
        if ("ALL".equals(event.privacy)) {
            eventLocationValue += " (" + event.distance + " Km)";
        }

        eventTitle.setText(event.title);
        eventLocation.setText(eventLocationValue);

        // The count view is looked up only here, so the tap handlers and undoRsvp that write to it
        // need onEventLoaded to have run.
        goingCountText = (TextView) findViewById(R.id.meta_count_text);

        footerView = findViewById(R.id.event_meta_detail_footer);
        guestList = (RecyclerView) findViewById(R.id.list_view);
        findViewById(R.id.footer_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView eventDay = (TextView) findViewById(R.id.event_day);
        TextView eventTime = (TextView) findViewById(R.id.event_time);

        // The day label is built from both the start and end times, while the time text shows only
        // the start.
        eventDay.setText(TimeUtils.getEventDayLabel(event.startTime, event.endTime));
        eventTime.setText(TimeUtils.formatTime(event.startTime));

        // Header taps go to the meta_header case in onClick.
        findViewById(R.id.meta_header).setOnClickListener(this);
    }

    /**
     * Needs onEventLoaded to have created footerLoader first.
     */
    public final void showFooterLoader(final boolean show) {
        if (show) {
            getFooterHelper().addFooter(footerLoader);
        } else {
            getFooterHelper().removeFooter(footerLoader);
        }
    }

    protected abstract String getCountLabel();

    protected final void showInviteSheet() {

        // The shadow stays visible while the share popup is open and is hidden again in
        // onDismissed.
        final View shadowView = findViewById(R.id.shadow);
        shadowView.setVisibility(View.VISIBLE);

        // Uses footerView and event, both set in onEventLoaded.
        new EventSharePopup(footerView, this, event) {
            @Override
            public final void onDismissed() {
                shadowView.setVisibility(View.GONE);
            }
        }.show();
    }

    public final void hideProgress() {
        findViewById(com.facebook.R.id.progress_bar).setVisibility(View.GONE);
    }

    /**
     * Builds a yellow invite card whose action opens the same share sheet as the invite buttons.
     */
    public final View createInviteCard() {
        InviteCardView view = new InviteCardView(this);
        view.setColorScheme(InviteCardView.ColorScheme.YELLOW);
        view.setHeaderText(R.string.event_invite_header);
        view.setDescriptionText(R.string.event_invite_description);
        view.setActionText(R.string.event_invite_action);
        view.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInviteSheet();
            }
        });
        return view;
    }

    /**
     * Hides the comment box. The host sees only the pink invite button; anyone else sees the gray
     * invite button plus Going and Can't go toggles, drawn from rsvpStatus. Reads event, so it
     * needs onEventLoaded first.
     */
    public void bindRsvpButtons() {

        findViewById(R.id.comment_edit_text_holder).setVisibility(View.GONE);

        View inviteGrayButton = findViewById(R.id.invite_friends_button_gray), invitePinkButton = findViewById(R.id.invite_friends_button_pink), rsvpButton = findViewById(R.id.event_attend_button);

        if (AppPrefs.isCurrentUserId(event.host.id)) {
            invitePinkButton.setVisibility(View.VISIBLE);
            inviteGrayButton.setVisibility(View.GONE);
            rsvpButton.setVisibility(View.GONE);
            invitePinkButton.setOnClickListener(this);
        } else {
            inviteGrayButton.setVisibility(View.VISIBLE);
            inviteGrayButton.setOnClickListener(this);

            invitePinkButton.setVisibility(View.GONE);
            rsvpButton.setVisibility(View.VISIBLE);

            // Find the views
            final View goingBoxButton = findViewById(R.id.event_going_box_button);
            // Both toggles start unselected, so the isSelected early return in the tap handlers
            // reflects only the state set below.
            goingBoxButton.setSelected(false);
            final TextView goingText = (TextView) findViewById(R.id.event_going_text);

            final View cantGoBoxButton = findViewById(R.id.event_cant_go_box_button);
            cantGoBoxButton.setSelected(false);
            final TextView cantGoText = (TextView) findViewById(R.id.event_cant_go_text);

            final ImageView goingIcon = (ImageView)  findViewById(R.id.event_going_icon);
            final ImageView cantGoIcon = (ImageView) findViewById(R.id.event_cant_go_icon);

            final View buttonDivider = findViewById(R.id.button_divider);

            Resources res = getResources();
            // Sets the starting look for each status; PENDING keeps the layout defaults, including
            // the divider.
            if (rsvpStatus == EventDetailActivity.RsvpStatus.GOING) {

                buttonDivider.setVisibility(View.GONE);

                goingBoxButton.setSelected(true);
                cantGoBoxButton.setSelected(false);

                goingBoxButton.setBackgroundResource(R.drawable.event_invite_accepted_bg);
                goingText.setTextColor(Color.parseColor("#ffffff"));
                goingText.setText("Going");
                goingIcon.setImageResource(R.drawable.event_invite_button_accepted);

            } else if (rsvpStatus == EventDetailActivity.RsvpStatus.NOT_GOING) {

                buttonDivider.setVisibility(View.GONE);

                goingBoxButton.setSelected(false);
                cantGoBoxButton.setSelected(true);

                cantGoIcon.setImageResource(R.drawable.event_invite_button_rejected);

                cantGoBoxButton.setBackgroundResource(R.drawable.event_invite_cant_go_selected_bg);

                cantGoText.setTextColor(Color.parseColor("#ffffff"));

            } else if (rsvpStatus == EventDetailActivity.RsvpStatus.PENDING) {

                goingBoxButton.setSelected(false);
                cantGoBoxButton.setSelected(false);
                // all ready to rsvp with the current state
            }

            // An expired event gets no toggle tap handlers; only the dimmed rsvpButton responds,
            // and it shows a toast.
            if (event.isExpired) {
                rsvpButton.setSelected(false);
                rsvpButton.setAlpha(0.5f);
                rsvpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FenrozaApp.showToast(EventMetaActivity.this, getString(R.string.event_expired_message));
                    }
                });

            } else {

                goingBoxButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Tapping the toggle that is already selected does nothing, so repeated
                        // taps send no duplicate request.
                        boolean curr = goingBoxButton.isSelected();
                        if (curr) return;
                        goingBoxButton.setSelected(true);
                        buttonDivider.setVisibility(View.GONE);
                        goingBoxButton.setBackgroundResource(R.drawable.event_invite_accepted_bg);
                        goingText.setTextColor(Color.parseColor("#ffffff"));
                        goingText.setText("Going");
                        goingIcon.setImageResource(R.drawable.event_invite_button_accepted);

                        cantGoBoxButton.setSelected(false);
                        cantGoBoxButton.setBackgroundResource(R.drawable.event_invite_cant_go_bg);
                        cantGoText.setTextColor(Color.parseColor("#4a434e"));
                        cantGoIcon.setImageResource(R.drawable.event_invite_button_reject_default);

                        // val is the answer this handler sends. The block below is the same in
                        // both handlers; only val differs.
                        boolean val = true;

                        // Acts only when the answer changes or the user has not answered yet.
                        if (val != isGoing || rsvpStatus == EventDetailActivity.RsvpStatus.PENDING) {

                            // Here val is true, so a Going tap always adds one to the count.
                            if (rsvpStatus != EventDetailActivity.RsvpStatus.PENDING || val) {
                                event.goingCount += val ? 1 : -1;
                                // The count text gets the subclass's getCountLabel()
                                // output appended.
                                goingCountText.setText(Integer.toString(event.goingCount) + getCountLabel());
                            }
                            // Going requests report "LINK" as the source when shouldNavigateBack
                            // is set, and "APP" otherwise.
                            String  rsvpSource = shouldNavigateBack ? "LINK": "APP";
                            // The callback gets the status from before this tap, so undoRsvp can
                            // restore it if the request fails.
                            if (!val) FenrozaApiClient.getApi().notGoingToEvent(eventId, new RsvpCancelCallback(EventMetaActivity.this, rsvpStatus)); else FenrozaApiClient.getApi().goingToEvent(eventId, rsvpSource, new RsvpJoinCallback(EventMetaActivity.this, rsvpStatus));
                            isGoing = val;
                            // Local state changes before any reply arrives; undoRsvp compares
                            // rsvpStatus with the sent answer to tell whether a later tap has
                            // overridden this one.
                            rsvpStatus = val ? EventDetailActivity.RsvpStatus.GOING : EventDetailActivity.RsvpStatus.NOT_GOING;
                            String toast = getString(val ? R.string.toast_rsvp_selected : R.string.toast_rsvp_canceled);
                            FenrozaApp.showToast(EventMetaActivity.this, toast);
                        }
                    }
                });

                cantGoBoxButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        boolean curr = cantGoBoxButton.isSelected();
                        if (curr) return;
                        cantGoBoxButton.setSelected(true);

                        buttonDivider.setVisibility(View.GONE);

                        cantGoBoxButton.setBackgroundResource(R.drawable.event_invite_cant_go_selected_bg);
                        cantGoText.setTextColor(Color.parseColor("#ffffff"));
                        cantGoIcon.setImageResource(R.drawable.event_invite_button_rejected);

                        goingBoxButton.setSelected(false);
                        // Unselecting Going gives it the pending look, not the layout's default
                        // background.
                        goingBoxButton.setBackgroundResource(R.drawable.event_invite_pending_bg);
                        goingText.setTextColor(Color.parseColor("#4a434e"));
                        goingIcon.setImageResource(R.drawable.event_invite_button_pending);

                        boolean val = false;

                        if (val != isGoing || rsvpStatus == EventDetailActivity.RsvpStatus.PENDING) {
                            // The count drops only when leaving GOING. For example, with
                            // goingCount 10 and PENDING, a Can't go tap leaves 10. After Going has
                            // made it 11, a Can't go tap brings it back to 10.
                            if (rsvpStatus != EventDetailActivity.RsvpStatus.PENDING || val) {
                                event.goingCount += val ? 1 : -1;
                                goingCountText.setText(Integer.toString(event.goingCount) + getCountLabel());
                            }
                            String  rsvpSource = shouldNavigateBack ? "LINK": "APP";
                            if (!val) FenrozaApiClient.getApi().notGoingToEvent(eventId, new RsvpCancelCallback(EventMetaActivity.this, rsvpStatus)); else FenrozaApiClient.getApi().goingToEvent(eventId, rsvpSource, new RsvpJoinCallback(EventMetaActivity.this, rsvpStatus));
                            isGoing = val;
                            rsvpStatus = val ? EventDetailActivity.RsvpStatus.GOING : EventDetailActivity.RsvpStatus.NOT_GOING;
                            String toast = getString(val ? R.string.toast_rsvp_selected : R.string.toast_rsvp_canceled);

                            FenrozaApp.showToast(EventMetaActivity.this, toast);
                        }
                    }
                });
            }
        }
    }

    /**
     * Puts back the answer, count and toggles that a tap set to sent, once its RSVP call fails,
     * unless another tap has changed the answer since.
     */
    final void undoRsvp(EventDetailActivity.RsvpStatus previousStatus, EventDetailActivity.RsvpStatus sent) {
        // Example: a Going request is sent from NOT_GOING, then the user taps Can't go before the
        // failure arrives. rsvpStatus is now NOT_GOING, not GOING, so the stale failure is
        // ignored.
        if (rsvpStatus != sent) return;
        boolean going = previousStatus == EventDetailActivity.RsvpStatus.GOING;
        // The count moves only if going-ness differs. For example, a failed PENDING to GOING
        // change has going false and isGoing true, so 11 goes back to 10.
        if (isGoing != going) {
            event.goingCount += going ? 1 : -1;
            goingCountText.setText(Integer.toString(event.goingCount) + getCountLabel());
        }
        isGoing = going;
        rsvpStatus = previousStatus;
        // Hands the restored status to EventDetailActivity.showRsvpChoice along with this
        // activity.
        EventDetailActivity.showRsvpChoice(this, previousStatus);
        FenrozaApp.showToast(this, "Something went wrong, please try later ");
    }

    @Override
    public void onClick(View view) {
        // Receives clicks from the invite buttons, registered in bindRsvpButtons, and from the
        // header, registered in onEventLoaded.
        switch (view.getId()) {
            case R.id.invite_friends_button_gray: case R.id.invite_friends_button_pink:
                showInviteSheet();
                break;
            case R.id.meta_header:
                if (openDetailsOnBack) {
                    Intent intent = new Intent(EventMetaActivity.this, EventDetailActivity.class);
                    intent.putExtra("event_id", eventId);
                    startActivity(intent);
                } else {
                    finish();
                }
                // Both header paths skip the transition animation.
                overridePendingTransition(0, 0);
                break;
        }
    }
}
