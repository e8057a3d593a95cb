/*
 * Feeds a meetup chat list, choosing one of four row kinds per message: system notices, the
 * current user's messages, other users' messages, and banner ads. getView looks at each message's
 * neighbours to decide whether a date header and a timestamp are shown. One shared
 * ChatItemListener, given to every chat row view created here, keeps the selection state: counts
 * of all, other-user and image messages plus the selected positions. That state is reported to
 * ChatMessageListener and reset through clearSelection.
 */
package com.fenroza.app;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.FenrozaLoaderView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.makefriends.status.video.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class MeetupChatAdapter extends BaseAdapter {

    /**
     * Created once in the constructor and attached only to newly built chat rows, so recycled rows
     * keep the listener they already had.
     */
    private ChatItemView.ChatItemListener selectionListener;

    public ChatMessageListener listener;

    public List<MeetupMessage> messages;

    private Context context;

    /**
     * selectedTotal counts every selected message, selectedOthers only those sent by other users,
     * and selectedImages only those whose post data has a non-empty imageUrl.
     */
    public int selectedTotal = 0;
    int selectedOthers = 0;
    private int selectedImages = 0;
    public ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Positions are stored in the order they were selected. getFirstSelectedPosition reads the
     * earliest one.
     */
    public ArrayList<Integer> selectedPositions;

    /**
     * getView caps this at 30. It is compared against 50 minus the row position to pick the
     * "Recent messages" row.
     */
    private int limit = 0;

    public MeetupChatAdapter(
            Context context,
            List<MeetupMessage> messages,
            int limit) {
        this.context = context;
        this.messages = messages;
        this.selectedPositions = new ArrayList<>();
        this.limit = limit;

        selectionListener = new ChatItemView.ChatItemListener() {

            @Override
            public void onItemSelected(int position) {
                selectedTotal++;
                selectedPositions.add(position);
                getItem(position).setSelected(true);
                // A message counts as from others when its sender id differs from the stored
                // current user id.
                if (!getItem(position).getFromUserId().equals(AppPrefs.getUserId())) {
                    selectedOthers++;
                }
                if (getItem(position).getPostData() != null && !TextUtils.isEmpty(getItem(position).getPostData().imageUrl)) {
                    selectedImages++;
                }
                // Selection mode is reported as on for every selection, not only the first, and
                // the counts follow it.
                if (listener != null) {
                    listener.onSelectionStateChanged(true);
                    listener.onSelectionCountsChanged(selectedTotal, selectedOthers, selectedImages);
                }
            }

            @Override
            public void onItemDeselected(int position) {
                selectedTotal--;
                // The cast to Integer makes this call remove(Object), which removes the value.
                // Without it, remove(int) would remove by index.
                selectedPositions.remove((Integer) position);
                getItem(position).setSelected(false);
                if (!getItem(position).getFromUserId().equals(AppPrefs.getUserId())) {
                    selectedOthers--;
                }
                if (getItem(position).getPostData() != null && !TextUtils.isEmpty(getItem(position).getPostData().imageUrl)) {
                    selectedImages--;
                }
                // When the last selection is removed, the stored multi-select state is cleared and
                // selection mode is reported off, before the counts are sent.
                if (selectedTotal == 0) {
                    AppPrefs.clearMultipleSelected();
                    if (listener != null) {
                        listener.onSelectionStateChanged(false);
                    }
                }
                if (listener != null) {
                    listener.onSelectionCountsChanged(selectedTotal, selectedOthers, selectedImages);
                }
            }

            @Override
            public void onChatOpened(MeetupMessage message) {
                if (listener != null) {
                    listener.onMessageClicked(message);
                }
            }
        };
    }

    public void clearSelection() {
        // A stored position can fall outside the list if messages shrank after selection. Such
        // entries are skipped instead of stopping the loop.
        for (int i = 0; i < selectedPositions.size(); i++) {
            try {
                getItem(selectedPositions.get(i)).setSelected(false);
            } catch (IndexOutOfBoundsException ignored) {
                ignored.printStackTrace();
            }
        }
        selectedPositions.clear();
        selectedOthers= 0;
        selectedTotal= 0;
        selectedImages = 0;
        // Redraws every row so the cleared flags are shown, then clears the stored multi-select
        // state and vibrates the device.
        notifyDataSetChanged();
        AppPrefs.clearMultipleSelected();
        DownloadHelper.vibrate(context);
    }

    @Override
    public final int getCount() {
        return messages.size();
    }

    @Override
    public final MeetupMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions and hasStableIds is false, so the list does not track rows across data
        // changes.
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        // The four types are 0 for system, 1 for own message, 2 for another user's message and 3
        // for banner ad, as getItemViewType returns them.
        return 4;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        MeetupMessage message = getItem(position);

        MeetupMessage previousMessage;
        // The first row has no earlier neighbour and the last row has no later one. Both are null
        // at the ends.
        if (position == 0) {
            previousMessage = null;
        } else {
            previousMessage = getItem(position - 1);
        }

        MeetupMessage nextMessage;
        if (position == getCount() - 1) {
            nextMessage = null;
        } else {
            nextMessage = getItem(position + 1);
        }

        String sender = message.getFromUserId();

        AppPrefs.isCurrentUserId(sender);
        String currentTimeStamp = "";
        String previousTimeStamp = "";
        // currentTimeStamp gets the earlier neighbour's time and previousTimeStamp the later
        // neighbour's time. They feed formatDateHeader and needsTimestamp respectively.
        if (position > 0) {
            currentTimeStamp = previousMessage.getCreatedAtTS();
        }

        if (nextMessage != null) {
            previousTimeStamp = nextMessage.getCreatedAtTS();
        }

        if (limit >= 30) {
            limit = 30;
        }

        String dateToShow = null;

        // Because limit is at most 30, this matches only at position 50 − limit. With limit 30,
        // row 20 passes the limit, so a same-day header there reads "Recent messages". Every other
        // row passes 0 and gets a header only on a day change.
        if (limit == 50 - position) {
            dateToShow = formatDateHeader(message.getCreatedAtTS(),
                    currentTimeStamp, limit);
        } else {
            dateToShow = formatDateHeader(message.getCreatedAtTS(),
                    currentTimeStamp, 0);
        }

        boolean showTimeStamp = needsTimestamp(message.getCreatedAtTS(), previousTimeStamp,
                message, nextMessage);

        if (getItemViewType(position) == 0) {
            final MeetupSystemMessageView messageView;
            if (convertView != null) {
                messageView = (MeetupSystemMessageView) convertView;
            } else {
                messageView = new MeetupSystemMessageView(context);
            }

            messageView.message = message;

            // System rows fill the width with a 12 dp top margin and no other margins.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) messageView.rootLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.setMargins(ViewUtils.dpToPx(messageView.getResources(), 0),
                    ViewUtils.dpToPx(messageView.getResources(), 12), ViewUtils.dpToPx(messageView.getResources(), 0),
                    ViewUtils.dpToPx(messageView.getResources(), 0));
            messageView.rootLayout.setLayoutParams(params);

            String titleText = messageView.message.getText();

            // The current user's own join, leave, edit and create notices are replaced with fixed
            // "You …" sentences. For other senders, the word "User" in the server text is replaced
            // with the sender's first name.
            if (AppPrefs.isCurrentUserId(messageView.message.getFromUserId())) {
                if (message.getType().equals("USER_JOINED")) {
                    titleText = "You joined the meetup";
                } else if (message.getType().equals("USER_LEFT")) {
                    titleText = "You left the meetup";
                } else if (message.getType().equals("USER_EDITED")) {
                    titleText = "You edited the meetup";
                } else if (message.getType().equals("USER_CREATED")) {
                    titleText = "You created the meetup";
                }
            } else {
                if (message.getType().equals("USER_JOINED") || message.getType().equals("USER_LEFT") ||
                        message.getType().equals("USER_EDITED") || message.getType().equals("USER_CREATED")) {
                    titleText = titleText.replace("User", messageView.message.getFromUserFirstName());
                }
            }

            titleText = titleText.trim();
            // An empty title leaves the label untouched, so a recycled view keeps its earlier
            // text.
            if (!titleText.isEmpty()) {
                messageView.title.setText(titleText);
            }
            return messageView;

        } else if (getItemViewType(position) == 1) {
            MeetupChatItemView chatItemView;
            if (convertView != null) {
                chatItemView = (MeetupChatItemView) convertView;
            } else {
                chatItemView = new MeetupChatItemView(context);
                chatItemView.setMeetupChatItemListener(selectionListener);
            }

            chatItemView.bind(message, previousMessage, dateToShow, showTimeStamp, position);
            return chatItemView;
        } else if (getItemViewType(position) == 3) {

            // Ad rows ignore convertView and inflate a new layout each time, which starts a new
            // banner load on every getView for that row.
            View adView = LayoutInflater.from(context).inflate(R.layout.group_chat_message_banner_ad_view, null);

            final LinearLayout mAdContainer = (LinearLayout) adView.findViewById(com.facebook.ads.R.id.ad_container);
            final FenrozaLoaderView fenrozaLoaderView = (FenrozaLoaderView) adView.findViewById(R.id.fenroza_loader);
            final CardView frameLayout = (CardView) adView.findViewById(R.id.frameLayout_ad_failed_view);
            adView.findViewById(R.id.imageview_placeholder);
            final TextView adNotLoaded = (TextView) adView.findViewById(R.id.textview_ad_not_loaded);

            TypefaceHelper.applyFont(context, adNotLoaded, "LATO_BOLD");

            // The loader is shown and the failure card hidden until the ad callback settles the
            // state.
            fenrozaLoaderView.setVisibility(View.VISIBLE);

            frameLayout.setVisibility(View.GONE);

            mAdContainer.removeAllViews();

            AdView mAdView = new AdView(context);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(context.getResources().getString(R.string.ad_unit_id_banner_group_chat));

            mAdContainer.addView(mAdView);

            // A loaded banner hides the loader. A failure hides the loader and shows the fallback
            // card.
            AdsManager.loadBannerAd(mAdView, new AdsManager.AdEventListener() {
                @Override
                public final void onBannerLoaded() {
                    fenrozaLoaderView.setVisibility(View.GONE);
                }

                @Override
                public final void onInterstitialShown() {
                    AdsManager.trackAdLocation("Group Chat Activity");
                }

                @Override
                public final void onInterstitialFinished() {

                }

                @Override
                public final void onAdFailed() {
                    fenrozaLoaderView.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.VISIBLE);
                }
            }, context);

            return adView;
        } else {
            ChatItemLtorView chatItemView;
            if (convertView != null) {
                chatItemView = (ChatItemLtorView) convertView;
            } else {
                chatItemView = new ChatItemLtorView(context);
                chatItemView.setMeetupChatItemListener(selectionListener);
            }

            chatItemView.bindMessage(message, previousMessage, dateToShow, showTimeStamp, position);
            return chatItemView;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        MeetupMessage message = getItem(position);
        boolean mine = AppPrefs.isCurrentUserId(message.getFromUserId());
        // The system check comes first, so a system message is type 0 whatever its type string.
        // Ads are then checked before ownership.
        if (message.isSystemGenerated()) {
            return 0;
        } else if (message.getType().equals("BANNER_AD")) {
            return 3;
        } else {
            if (mine) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    private static String formatDateHeader(String currentDate, String previousDate, int limit) {

        // With either timestamp missing or empty, no header is shown. This covers the first row,
        // whose earlier neighbour's time is "".
        if (currentDate != null && !currentDate.isEmpty() &&
                previousDate != null && !previousDate.isEmpty()) {

            Date currentDateObject = TimeUtils.parseIsoDate(currentDate);
            Date previousDateObject = TimeUtils.parseIsoDate(previousDate);

            Calendar thenCal = Calendar.getInstance();
            Calendar nowCal = Calendar.getInstance();

            thenCal.setTimeInMillis(currentDateObject.getTime());
            nowCal.setTimeInMillis(previousDateObject.getTime());

            // Same day means the same year and day of year in the device's default time zone.
            boolean sameDay = (thenCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)
                    && thenCal.get(Calendar.DAY_OF_YEAR) == nowCal.get(Calendar.DAY_OF_YEAR));

            if (sameDay) {
                // Within one day, only a non-zero limit produces a header.
                if (limit != 0) {
                    return "Recent messages";
                } else {
                    return null;
                }
            } else {
                // On a day change, the header is the message's date formatted as weekday, month
                // abbreviation, two-digit day and year, in US English.
                SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.US);
                return format.format(currentDateObject).toString();
            }
        } else {
            return null;
        }
    }

    // A timestamp is shown when the sender changes or 15 minutes have passed
    private static boolean needsTimestamp(String then, String now, MeetupMessage prevMessage, MeetupMessage nextMessage) {

        // Both times stay 0 if parsing fails on the first value. If only the second fails, timeNow
        // stays 0 and the difference is negative.
        long timeThen = 0;
        long timeNow = 0;

        // The 'Z' is a literal, so both values are read in the default time zone. Their difference
        // is unaffected.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        try {
            timeThen = format.parse(then).getTime();
            timeNow = format.parse(now).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The last row always gets a timestamp. Otherwise one is shown when the next message has a
        // different sender, or when at least 15 × 60 × 1000 = 900000 ms separate this message from
        // the next.
        if (nextMessage != null) {
            if (!prevMessage.getFromUserId().equals(nextMessage.getFromUserId())) {
                return true;
            } else {
                return timeNow - timeThen >= (15 * 60 * 1000);
            }
        } else {
            return true;
        }
    }

    public interface ChatMessageListener {
        void onSelectionCountsChanged(int total, int others, int images);

        void onSelectionStateChanged(boolean isOn);

        void onMessageClicked(MeetupMessage message);
    }

    public final int getFirstSelectedPosition() {
        // Throws IndexOutOfBoundsException when nothing is selected, so callers must check
        // selectedTotal first.
        return selectedPositions.get(0);
    }

    public final ArrayList<String> getSelectedUserInfo() {
        // Returns a two-element list: the first selected message's sender id, then that sender's
        // first name.
        ArrayList<String> userinfo = new ArrayList<>();
        userinfo.add((getItem(getFirstSelectedPosition()).getFromUserId()));
        userinfo.add((getItem(getFirstSelectedPosition()).getFromUserFirstName()));
        return userinfo;
    }
}
