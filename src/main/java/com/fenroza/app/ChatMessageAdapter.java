/*
 * Binds a list of chat messages to list rows, turning each message into a rose card, a
 * right-to-left row for the current user's messages or a left-to-right row for the other party's.
 * getView looks at each message's neighbours to decide three things. A day header appears when the
 * previous message falls on another calendar day. A follow-on bubble is used when the previous
 * message has the same sender and came within 15 minutes. The time label shows according to
 * isNewTimeBlock. Message text is HTML-escaped, a detected URL becomes a link, and the escaped
 * length picks which of the row's text layouts is shown. getItemViewType and getViewTypeCount
 * split rows into three recycling pools, so the convertView handed back for a position fits the
 * cast getView applies to it.
 */
package com.fenroza.app;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.datamodel.PostData;
import com.fenroza.app.datamodel.Topic;
import com.fenroza.app.features.chat.RoseMessageCardView;
import com.makefriends.status.video.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class ChatMessageAdapter extends BaseAdapter {


    private Context context;
    private String currentUserId;
    /**
     * Held by reference, not copied; getCount and getItem read it directly, so the list view only
     * sees changes to it after notifyDataSetChanged.
     */
    public List<ChatMessage> messages;
    /**
     * Avatar loaded for rows from the other party; outgoing rows read the current user's picture
     * from preferences instead.
     */
    public String profileImageUrl;

    /**
     * Instance with no overridden methods, attached only when a row view is first built, so a
     * recycled row keeps the one it got at creation.
     */
    ChatMessageLtorView.RedirectionListener redirectionListener = new ChatMessageLtorView.RedirectionListener() {
    };

    public ChatMessageAdapter(Context context, String currentUserId, List<ChatMessage> messages, String profileImageUrl) {
        this.currentUserId = currentUserId;
        this.context = context;
        this.messages = messages;
        this.profileImageUrl = profileImageUrl;
    }

    @Override
    public final int getCount() {
        return this.messages.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Positions serve as ids; they shift when messages are inserted, which is why hasStableIds
        // reports false.
        return position;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // previousMessage is null for the first row and nextMessage is null for the last; each
        // null case falls back to a first bubble or a shown timestamp further down.
        ChatMessage newMessage = (ChatMessage) this.getItem(position);
        ChatMessage previousMessage = position == 0 ? null : (ChatMessage) this.getItem(position - 1);
        ChatMessage nextMessage = position == this.getCount() - 1 ? null : (ChatMessage) this.getItem(position + 1);

        // Picks the branch below; getItemViewType runs the same test, and the two must agree or
        // the convertView casts fail.
        boolean outgoing = AppPrefs.isCurrentUserId(newMessage.getFromUserId());

        String previousTS = "";
        String nextTS = "";

        if (position > 0)
            previousTS = previousMessage.getCreatedAtTS();

        if (nextMessage != null) {
            nextTS = nextMessage.getCreatedAtTS();
        }

        String dayString = null;
        String currentTs = newMessage.getCreatedAtTS();

        // A day header needs both timestamps, so the first row, whose previousTS stays empty,
        // never gets one.
        if (currentTs != null && !currentTs.isEmpty() && previousTS != null && !previousTS.isEmpty()) {

            Date currentDate = TimeUtils.parseIsoDate(currentTs);
            Date previousDate = TimeUtils.parseIsoDate(previousTS);

            Calendar currentCal = Calendar.getInstance();
            Calendar previousCal = Calendar.getInstance();

            currentCal.setTimeInMillis(currentDate.getTime());
            previousCal.setTimeInMillis(previousDate.getTime());

            // Compares calendar days in the device's default zone: messages at 23:59 and 00:01 the
            // next day differ in DAY_OF_YEAR and get a header, while 00:30 and 23:30 on one date
            // do not.
            boolean sameDay = currentCal.get(Calendar.YEAR) == previousCal.get(Calendar.YEAR) &&
                    currentCal.get(Calendar.DAY_OF_YEAR) == previousCal.get(Calendar.DAY_OF_YEAR);

            // If different day, show the date
            if (!sameDay) {
                // Gives an abbreviated weekday and month in the default locale, a two-digit day
                // and a four-digit year.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy");
                dayString = sdf.format(currentDate);
            }
        }

        String currentTS = newMessage.getCreatedAtTS();
        // True when there is no next message, when the next one is from another sender, or when it
        // comes at least 15 minutes later; only then does this row show its time.
        boolean newTimeBlock = isNewTimeBlock(currentTS, nextTS, newMessage, nextMessage);


        // Rose cards are built fresh on every call and ignore convertView; their view type 2 keeps
        // them out of the pools the two casts below draw from.
        if (newMessage.getType().equals(ChatMessage.TYPE_ROSE)) {
            RoseMessageCardView rose = new RoseMessageCardView(context);
            rose.bindRoseMessage(newMessage);
            return rose;
        } else if (outgoing) {
            ChatMessageRtolView mychat;
            // A reused row is rebound field by field, which is why every visibility, padding and
            // margin below is set explicitly rather than left to defaults.
            if (convertView != null) {
                mychat = (ChatMessageRtolView) convertView;
            } else {
                mychat = new ChatMessageRtolView(context, outgoing);
                mychat.setRedirectionListener(redirectionListener);
            }

            mychat.user = newMessage;


            // -1 is MATCH_PARENT and -2 is WRAP_CONTENT; new params are made on each bind so
            // margins from an earlier message don't carry over.
            LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(-1, -2);
            LinearLayout.LayoutParams statusMarkParams = new LinearLayout.LayoutParams(-2, -2);
            // Converts 16 dp to pixels, e.g. 48 px at density 3.0, truncated by the int cast.
            statusMarkParams.width = (int) (16 * mychat.getContext().getResources().getDisplayMetrics().density);
            statusMarkParams.height = (int) (16 * mychat.getContext().getResources().getDisplayMetrics().density);

            ImageView ic = (ImageView) mychat.findViewById(R.id.iv_bg_bubble);

            // A follow-on bubble needs the same sender as the previous message and a gap under 15
            // * 60 * 1000 = 900000 ms. Every other case, the first row included, takes the
            // first-bubble drawable, a 10 dp right margin and 14 dp status margins.
            if (previousMessage != null) {
                if (newMessage.getFromUserId().equals(previousMessage.getFromUserId())) {
                    if (TextFormatter.getTimeDifference(newMessage.getCreatedAtTS(), previousMessage.getCreatedAtTS()) < 15 * 60 * 1000) {
                        ic.setBackgroundResource(R.drawable.my_chat_second_bubble_grey_3x);
                        // The left margin of 120 is in raw pixels, while the right margin goes
                        // through PixelUtils.toPixels.
                        mainLayoutParams.setMargins(120, 0, PixelUtils.toPixels(mychat.getContext(), 16), 0);
                        statusMarkParams.setMargins(0, PixelUtils.toPixels(mychat.getContext(), 4), PixelUtils.toPixels(mychat.getContext(), 8), 0);

                        // All three status icons share one params object, so they keep the same
                        // size and offsets.
                        mychat.status1.setLayoutParams(statusMarkParams);
                        mychat.status2.setLayoutParams(statusMarkParams);
                        mychat.status3.setLayoutParams(statusMarkParams);

                    } else {
                        ic.setBackgroundResource(R.drawable.my_chat_first_bubble_grey_3x);
                        mainLayoutParams.setMargins(120, 0, PixelUtils.toPixels(mychat.getContext(), 10), 0);
                        statusMarkParams.setMargins(0, PixelUtils.toPixels(mychat.getContext(), 4), PixelUtils.toPixels(mychat.getContext(), 14), 0);

                        mychat.status1.setLayoutParams(statusMarkParams);
                        mychat.status2.setLayoutParams(statusMarkParams);
                        mychat.status3.setLayoutParams(statusMarkParams);
                        mychat.messageTimestamp.setPadding(0, 0, 8, 0);

                    }
                } else {
                    ic.setBackgroundResource(R.drawable.my_chat_first_bubble_grey_3x);
                    mainLayoutParams.setMargins(120, 0, PixelUtils.toPixels(mychat.getContext(), 10), 0);
                    statusMarkParams.setMargins(0, PixelUtils.toPixels(mychat.getContext(), 4), PixelUtils.toPixels(mychat.getContext(), 14), 0);

                    mychat.status1.setLayoutParams(statusMarkParams);
                    mychat.status2.setLayoutParams(statusMarkParams);
                    mychat.status3.setLayoutParams(statusMarkParams);
                    mychat.messageTimestamp.setPadding(0, 0, 8, 0);
                }



            } else {
                ic.setBackgroundResource(R.drawable.my_chat_first_bubble_grey_3x);
                mainLayoutParams.setMargins(120, 0, PixelUtils.toPixels(mychat.getContext(), 10), 0);
                statusMarkParams.setMargins(0, PixelUtils.toPixels(mychat.getContext(), 4), PixelUtils.toPixels(mychat.getContext(), 14), 0);

                mychat.status1.setLayoutParams(statusMarkParams);
                mychat.status2.setLayoutParams(statusMarkParams);
                mychat.status3.setLayoutParams(statusMarkParams);
                mychat.messageTimestamp.setPadding(0, 0, 8, 0);

            }

            mychat.rootView.setLayoutParams(mainLayoutParams);

            // Resets the existing container params to wrap content both ways, so a recycled row
            // sized for a longer message shrinks again.
            mychat.messageContainer.getLayoutParams().height = -2;
            mychat.messageContainer.getLayoutParams().width = -2;

            // userId and outgoing on the row are recomputed from the bound message rather than
            // kept from the row's earlier use.
            mychat.userId = mychat.user.getFromUserId();

            mychat.outgoing = AppPrefs.isCurrentUserId(mychat.userId);

            String rawText;
            String timestamp;
            if (newTimeBlock) {
                timestamp = TimeUtils.formatIsoTime(mychat.user.getCreatedAtTS());
                mychat.messageTimestamp.setVisibility(View.VISIBLE);
                mychat.messageTimestamp.setText(timestamp);
            } else {
                mychat.messageTimestamp.setVisibility(View.GONE);
            }

            // All three text layouts are hidden first; each branch of the length checks below then
            // makes exactly one visible.
            mychat.messageLayout1.setVisibility(View.GONE);
            mychat.messageLayout2.setVisibility(View.GONE);
            mychat.messageLayout3.setVisibility(View.GONE);


            rawText = mychat.user.getText();
            SpannableString spannableString;
            // Escaping keeps message text from adding markup before fromHtml. The URL is escaped
            // the same way so it matches its escaped form in htmlText: a URL containing &x appears
            // as &amp;x in both.
            String htmlText = TextUtils.htmlEncode(rawText);
            if (TextFormatter.containsUrl(rawText)) {
                String pureUrl = TextUtils.htmlEncode(TextFormatter.extractUrl(rawText));
                String linkText = "<a href=\"" + pureUrl + "\">" + pureUrl + "</a>";

                // String.replace swaps every occurrence of that escaped URL, so repeats become
                // anchors too; only the URL that extractUrl returns is linked.
                htmlText = htmlText.replace(pureUrl, linkText);

            }

            // The three-space run is replaced before the two-space run, so "a   b" becomes
            // "a&#160;b" and not "a&#160; b". Newlines become <br/> only after encoding, so the
            // tag itself is not escaped.
            String text = htmlText.replace("\n", "<br/>").replace("   ", "&#160;").replace("  ", "&#160;");


            // Checks run on the escaped HTML string, so entities count toward length: "a&b"
            // becomes "a&amp;b", 7 characters. Multi-line text takes layout 3 with an extra
            // trailing break. Otherwise, up to 23 characters takes layout 2, 24 to 38 takes layout
            // 3, and longer text takes layout 1.
            if (text.contains("<br/>")) {
                // The extra break adds an empty line after the last line of text.
                text += "<br/>";
                mychat.messageLayout3.setVisibility(View.VISIBLE);
                spannableString = new SpannableString(TextFormatter.fromHtml(text));
                ViewUtils.setLinkedText(mychat.getContext(), mychat.message3Text, TextFormatter.fromHtml(text));
                mychat.message3Text.requestLayout();
                mychat.message3Text.invalidate();

            } else if (text.length() <= 23) {
                mychat.messageLayout2.setVisibility(View.VISIBLE);
                spannableString = new SpannableString(TextFormatter.fromHtml(text));
                ViewUtils.setLinkedText(mychat.getContext(), mychat.message2Text, spannableString);
                mychat.message2Text.requestLayout();
                mychat.message2Text.invalidate();

            } else if (text.length() <= 38) {
                mychat.messageLayout3.setVisibility(View.VISIBLE);
                spannableString = new SpannableString(TextFormatter.fromHtml(text));
                ViewUtils.setLinkedText(mychat.getContext(), mychat.message3Text, spannableString);
                mychat.message3Text.requestLayout();
                mychat.message3Text.invalidate();

            } else {
                mychat.messageLayout1.setVisibility(View.VISIBLE);
                // fromHtml does not collapse non-breaking spaces, so this run lengthens the last
                // rendered line of long text.
                spannableString = new SpannableString(TextFormatter.fromHtml(text + " &#160; &#160; &#160; &#160; &#160; &#160; &#160; &#160; &#160;&#160;"));
                ViewUtils.setLinkedText(mychat.getContext(), mychat.message1Text, spannableString);
                mychat.message1Text.requestLayout();
                mychat.message1Text.invalidate();
            }


            // Outgoing rows load the current user's own avatar from preferences, which is an empty
            // string when unset, and show three status icons.
            if (mychat.outgoing) {

                String profileImageUrl = AppPrefs.getPreferences().getString("profile_picture", "");


                ImageUtils.loadUrlSafe(mychat.getContext(), profileImageUrl, mychat.profilePicture);
                mychat.status1.setVisibility(View.VISIBLE);
                mychat.status2.setVisibility(View.VISIBLE);
                mychat.status3.setVisibility(View.VISIBLE);
                // SENT uses the delivered drawable, RECEIVED and DELIVERED use the received one,
                // SEEN uses the read one and ERROR uses the not-sent one. equals is called on the
                // constant, so a null status matches none of them.
                if (MessageStatus.SENT.equals(mychat.user.getStatus())) {
                    mychat.status1.setImageResource(R.drawable.message_delivered);
                    mychat.status2.setImageResource(R.drawable.message_delivered);
                    mychat.status3.setImageResource(R.drawable.message_delivered);
                } else if (MessageStatus.RECEIVED.equals(mychat.user.getStatus()) || MessageStatus.DELIVERED.equals(mychat.user.getStatus())) {
                    mychat.status1.setImageResource(R.drawable.message_received);
                    mychat.status2.setImageResource(R.drawable.message_received);
                    mychat.status3.setImageResource(R.drawable.message_received);
                } else if (MessageStatus.SEEN.equals(mychat.user.getStatus())) {
                    mychat.status1.setImageResource(R.drawable.message_read);
                    mychat.status2.setImageResource(R.drawable.message_read);
                    mychat.status3.setImageResource(R.drawable.message_read);

                    // Once a message is seen, the row's listener on userRef is detached; both must
                    // be non-null first.
                    if (mychat.userRef != null && mychat.userListener != null) {
                        mychat.userRef.removeEventListener(mychat.userListener);
                    }

                } else if (MessageStatus.ERROR.equals(mychat.user.getStatus())) {
                    mychat.status1.setImageResource(R.drawable.message_not_send);
                    mychat.status2.setImageResource(R.drawable.message_not_send);
                    mychat.status3.setImageResource(R.drawable.message_not_send);
                }

            } else {
                ImageUtils.loadUrlSafe(mychat.getContext(), profileImageUrl, mychat.profilePicture);
                mychat.status1.setVisibility(View.GONE);
                mychat.status2.setVisibility(View.GONE);
                mychat.status3.setVisibility(View.GONE);

            }

            // Detaches the listener again for any row that has a userRef, whatever the status.
            if (mychat.userRef != null) {
                mychat.userRef.removeEventListener(mychat.userListener);
            }




            // dayString was set above only when this message starts a new calendar day relative to
            // the previous one.
            if (dayString != null) {
                mychat.topTimestampLayout.setVisibility(View.VISIBLE);
                mychat.dayTimestamp.setText(dayString);
            } else {
                mychat.topTimestampLayout.setVisibility(View.GONE);
            }

            // Hidden first so a recycled row that showed a post hides it when this message has
            // none.
            View previewLayout = mychat.findViewById(R.id.chat_preview_layout);
            previewLayout.setVisibility(View.GONE);

            if (mychat.user.getPost() == null) {
                previewLayout.setVisibility(View.GONE);
            } else {
                // Every post field below is read with length() and post.topic is dereferenced, so
                // each of them must be non-null.
                PostData post = mychat.user.getPost();
                previewLayout.setVisibility(View.VISIBLE);
                String postId = post.id;
                String postTitle = post.title;
                String postText = post.text;
                String postPreviewSource = post.previewSource;
                String postPreviewImage = post.previewImageUrl;
                String postImage = post.imageUrl;
                boolean isVideoPost = post.isVideo;
                Topic topic = post.topic;
                String postTopicText = topic.title;
                String postTopicImage = topic.imageUrl;

                TextView title = (TextView) mychat.findViewById(R.id.chat_preview_post_title);
                TextView description = (TextView) mychat.findViewById(R.id.chat_preview_post_text);
                TextView textView = (TextView) mychat.findViewById(R.id.chat_preview_post_source);
                ImageView imageView = (ImageView) mychat.findViewById(R.id.chat_preview_image);
                ImageView play = (ImageView) mychat.findViewById(R.id.chat_preview_play_icon);
                if (postTitle.length() > 0) {
                    title.setText(postTitle);
                    title.setVisibility(View.VISIBLE);
                } else {
                    title.setVisibility(View.GONE);
                }

                if (postText.length() > 0) {
                    description.setText(postText);
                    description.setVisibility(View.VISIBLE);
                } else {
                    description.setVisibility(View.GONE);
                }

                // The source line falls back to the topic title when the post has no preview
                // source.
                if (postPreviewSource.length() > 0) {
                    textView.setText(postPreviewSource);
                } else {
                    textView.setText(postTopicText);
                }

                if (isVideoPost) {
                    play.setVisibility(View.VISIBLE);
                } else {
                    play.setVisibility(View.GONE);
                }

                // Image priority: the post's own image, then its preview image, then the topic
                // image.
                if (postImage.length() > 0) {
                    ImageUtils.loadUrlSafe(mychat.getContext(), postImage, imageView);
                } else if (postPreviewImage.length() > 0) {
                    ImageUtils.loadUrlSafe(mychat.getContext(), postPreviewImage, imageView);
                } else {
                    ImageUtils.loadUrlSafe(mychat.getContext(), postTopicImage, imageView);
                }
                // setOnClickListener replaces the listener from the row's earlier binding with one
                // carrying this post's id.
                previewLayout.setOnClickListener(new RtolPostClickListener(mychat, postId));
            }

            view = mychat;
        } else {
            // Rows from the type-1 pool mirror the outgoing branch, using a purple bubble,
            // left-side spacing, two text layouts and two status icons.
            ChatMessageLtorView pchat;
            if (convertView != null) {
                pchat = (ChatMessageLtorView) convertView;
            } else {
                pchat = new ChatMessageLtorView(context, outgoing);
                pchat.setRedirectionListener(redirectionListener);
            }


            pchat.user = newMessage;

            LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(-1, -2);

            ImageView ic = (ImageView) pchat.findViewById(R.id.iv_bg_bubble);

            // Same follow-on rule as outgoing. A second bubble gets a 16 dp left margin and 10 dp
            // text padding; a first bubble gets 10 dp and 16 dp. Either way the text starts 26 dp
            // from the edge.
            if (previousMessage != null) {
                if (newMessage.getFromUserId().equals(previousMessage.getFromUserId())) {
                    if (TextFormatter.getTimeDifference(newMessage.getCreatedAtTS(), previousMessage.getCreatedAtTS()) < 15 * 60 * 1000) {
                        ic.setBackgroundResource(R.drawable.men_chat_second_bubble_purple_3x);

                        // The right margin of 120 is in raw pixels, mirroring the outgoing row's
                        // left margin.
                        mainLayoutParams.setMargins(PixelUtils.toPixels(pchat.getContext(), 16), 0, 120, 0);

                        pchat.messageLayout1.setPadding(PixelUtils.toPixels(pchat.getContext(), 10), 0, 0, 0);
                        pchat.messageLayout2.setPadding(PixelUtils.toPixels(pchat.getContext(), 10), 0, 0, 0);

                    } else {
                        ic.setBackgroundResource(R.drawable.men_chat_first_bubble_purple_3x);

                        mainLayoutParams.setMargins(PixelUtils.toPixels(pchat.getContext(), 10), 0, 120, 0);

                        pchat.messageLayout1.setPadding(PixelUtils.toPixels(pchat.getContext(), 16), 0, 0, 0);
                        pchat.messageLayout2.setPadding(PixelUtils.toPixels(pchat.getContext(), 16), 0, 0, 0);
                        pchat.messageTimestamp.setPadding(8, 0, 0, 0);

                    }
                } else {
                    ic.setBackgroundResource(R.drawable.men_chat_first_bubble_purple_3x);

                    mainLayoutParams.setMargins(PixelUtils.toPixels(pchat.getContext(), 10), 0, 120, 0);

                    pchat.messageLayout1.setPadding(PixelUtils.toPixels(pchat.getContext(), 16), 0, 0, 0);
                    pchat.messageLayout2.setPadding(PixelUtils.toPixels(pchat.getContext(), 16), 0, 0, 0);
                    pchat.messageTimestamp.setPadding(8, 0, 0, 0);
                }
            } else {
                ic.setBackgroundResource(R.drawable.men_chat_first_bubble_purple_3x);

                mainLayoutParams.setMargins(PixelUtils.toPixels(pchat.getContext(), 10), 0, 120, 0);

                pchat.messageLayout1.setPadding(PixelUtils.toPixels(pchat.getContext(), 16), 0, 0, 0);
                pchat.messageLayout2.setPadding(PixelUtils.toPixels(pchat.getContext(), 16), 0, 0, 0);
                pchat.messageTimestamp.setPadding(8, 0, 0, 0);

            }

            pchat.rootView.setLayoutParams(mainLayoutParams);

            pchat.messageContainer.getLayoutParams().height = -2;
            pchat.messageContainer.getLayoutParams().width = -2;

            pchat.userId = pchat.user.getFromUserId();

            pchat.outgoing = AppPrefs.isCurrentUserId(pchat.userId);

            String rawText;
            String timestamp;

            if (newTimeBlock) {
                timestamp = TimeUtils.formatIsoTime(pchat.user.getCreatedAtTS());
                pchat.messageTimestamp.setVisibility(View.VISIBLE);
                pchat.messageTimestamp.setText(timestamp);
            } else {
                pchat.messageTimestamp.setVisibility(View.GONE);
            }

            // This row has only two text layouts; one of them is made visible below.
            pchat.messageLayout1.setVisibility(View.GONE);
            pchat.messageLayout2.setVisibility(View.GONE);


            rawText = pchat.user.getText();
            SpannableString spannableString;
            String htmlText = TextUtils.htmlEncode(rawText);
            if (TextFormatter.containsUrl(rawText)) {
                String pureUrl = TextUtils.htmlEncode(TextFormatter.extractUrl(rawText));
                String linkText = "<a href=\"" + pureUrl + "\">" + pureUrl + "</a>";

                htmlText = htmlText.replace(pureUrl, linkText);

            }

            // Same escaping and space conversion as the outgoing branch.
            String text = htmlText.replace("\n", "<br/>").replace("   ", "&#160;").replace("  ", "&#160;");

            // Multi-line text, or escaped text up to 23 characters, uses layout 2 without the
            // trailing break the outgoing row adds. For example, 24 characters on one line goes to
            // layout 1, which gets a shorter run of padding spaces.
            if (text.length() <= 23 || text.contains("<br/>")) {
                pchat.messageLayout2.setVisibility(View.VISIBLE);
                spannableString = new SpannableString(TextFormatter.fromHtml(text));
                ViewUtils.setLinkedText(pchat.getContext(), pchat.message2Text, spannableString);
                pchat.message2Text.requestLayout();
                pchat.message2Text.invalidate();
            } else {
                pchat.messageLayout1.setVisibility(View.VISIBLE);
                spannableString = new SpannableString(TextFormatter.fromHtml(text + " &#160; &#160; &#160; &#160; &#160; &#160;"));
                ViewUtils.setLinkedText(pchat.getContext(), pchat.message1Text, spannableString);
                pchat.message1Text.requestLayout();
                pchat.message1Text.invalidate();
            }

            // Same status-to-icon mapping as the right-to-left row, with two icons; otherwise the
            // adapter's profileImageUrl is loaded and both icons are hidden.
            if (pchat.outgoing) {

                String profileImageUrl = AppPrefs.getPreferences().getString("profile_picture", "");

                ImageUtils.loadUrlSafe(pchat.getContext(), profileImageUrl, pchat.profilePicture);
                pchat.status1.setVisibility(View.VISIBLE);
                pchat.status2.setVisibility(View.VISIBLE);
                if (MessageStatus.SENT.equals(pchat.user.getStatus())) {
                    pchat.status1.setImageResource(R.drawable.message_delivered);
                    pchat.status2.setImageResource(R.drawable.message_delivered);
                } else if (MessageStatus.RECEIVED.equals(pchat.user.getStatus()) || MessageStatus.DELIVERED.equals(pchat.user.getStatus())) {
                    pchat.status1.setImageResource(R.drawable.message_received);
                    pchat.status2.setImageResource(R.drawable.message_received);
                } else if (MessageStatus.SEEN.equals(pchat.user.getStatus())) {
                    pchat.status1.setImageResource(R.drawable.message_read);
                    pchat.status2.setImageResource(R.drawable.message_read);

                    if (pchat.userRef != null && pchat.userListener != null) {
                        pchat.userRef.removeEventListener(pchat.userListener);
                    }

                } else if (MessageStatus.ERROR.equals(pchat.user.getStatus())) {
                    pchat.status1.setImageResource(R.drawable.message_not_send);
                    pchat.status2.setImageResource(R.drawable.message_not_send);
                }

            } else {
                ImageUtils.loadUrlSafe(pchat.getContext(), profileImageUrl, pchat.profilePicture);
                pchat.status1.setVisibility(View.GONE);
                pchat.status2.setVisibility(View.GONE);

            }

            // As in the outgoing branch, the listener is detached for any row that has a userRef.
            if (pchat.userRef != null) {
                pchat.userRef.removeEventListener(pchat.userListener);
            }





            // Shown only when this message starts a new calendar day relative to the previous one.
            if (dayString != null) {
                pchat.topTimestampLayout.setVisibility(View.VISIBLE);
                pchat.dayTimestamp.setText(dayString);
            } else {
                pchat.topTimestampLayout.setVisibility(View.GONE);
            }

            // Hidden first so a recycled row drops a preview that its earlier message had.
            View previewLayout = pchat.findViewById(R.id.chat_preview_layout);
            previewLayout.setVisibility(View.GONE);

            if (pchat.user.getPost() == null) {
                previewLayout.setVisibility(View.GONE);
            } else {
                PostData post = pchat.user.getPost();
                previewLayout.setVisibility(View.VISIBLE);
                String id = post.id;
                String title = post.title;
                String postText = post.text;
                String postPreviewSource = post.previewSource;
                String postPreviewImage = post.previewImageUrl;
                String postImage = post.imageUrl;
                boolean isVideoPost = post.isVideo;
                Topic topic = post.topic;
                String postTopicText = topic.title;
                String postTopicImage = topic.imageUrl;

                TextView title1 = (TextView) pchat.findViewById(R.id.chat_preview_post_title);
                TextView description = (TextView) pchat.findViewById(R.id.chat_preview_post_text);
                TextView textView = (TextView) pchat.findViewById(R.id.chat_preview_post_source);
                ImageView imageView = (ImageView) pchat.findViewById(R.id.chat_preview_image);
                ImageView play = (ImageView) pchat.findViewById(R.id.chat_preview_play_icon);
                if (title.length() > 0) {
                    title1.setText(title);
                    title1.setVisibility(View.VISIBLE);
                } else {
                    title1.setVisibility(View.GONE);
                }

                if (postText.length() > 0) {
                    description.setText(postText);
                    description.setVisibility(View.VISIBLE);
                } else {
                    description.setVisibility(View.GONE);
                }

                if (postPreviewSource.length() > 0) {
                    textView.setText(postPreviewSource);
                } else {
                    textView.setText(postTopicText);
                }

                if (isVideoPost) {
                    play.setVisibility(View.VISIBLE);
                } else {
                    play.setVisibility(View.GONE);
                }

                if (postImage.length() > 0) {
                    ImageUtils.loadUrlSafe(pchat.getContext(), postImage, imageView);
                } else if (postPreviewImage.length() > 0) {
                    ImageUtils.loadUrlSafe(pchat.getContext(), postPreviewImage, imageView);
                } else {
                    ImageUtils.loadUrlSafe(pchat.getContext(), postTopicImage, imageView);
                }
                // Replaces any earlier click listener with one carrying this post's id.
                previewLayout.setOnClickListener(new PostClickListener(pchat, id));
            }

            view = pchat;
        }

        return view;
    }

    @Override
    public final int getViewTypeCount() {
        // Three pools: 0 for outgoing, 1 for incoming and 2 for rose cards; getItemViewType must
        // return values below this count.
        return 3;
    }

    @Override
    public final int getItemViewType(int position) {
        ChatMessage message = (ChatMessage) this.getItem(position);
        // Must use the same test as getView so the pool a row is recycled into matches the cast
        // getView applies to it.
        boolean outgoing = AppPrefs.isCurrentUserId(message.getFromUserId());

        if (message.getType().equals(ChatMessage.TYPE_ROSE)) {
            return 2; // Type for Rose message view
        } else if (outgoing) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Parses both timestamps with a literal Z, so both are read in the default zone. That shifts
     * both equally and leaves their difference exact. For the same sender, 10:00:00.000 then
     * 10:15:00.000 gives exactly 900000 ms and returns true, while 10:14:59.999 returns false. A
     * different sender or no next message returns true.
     */
    private static boolean isNewTimeBlock(String currentMsgTs, String nextMsgTs, ChatMessage currentMessage, ChatMessage nextMessage) {
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        long currentMsgTsMilliseconds = 0L;
        long nextMsgTsMilliseconds = 0L;

        // If the current timestamp fails to parse, the next is never parsed and both stay 0. If
        // only the next fails, it stays 0, as with the empty nextTS of the last row. A same-sender
        // gap then comes out zero or negative and returns false.
        try {
            Date currentDate = sourceFormat.parse(currentMsgTs);
            currentMsgTsMilliseconds = currentDate.getTime();
            Date nextDate = sourceFormat.parse(nextMsgTs);
            nextMsgTsMilliseconds = nextDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The last row's nextMessage is null, so it returns true whatever the parse produced.
        if (nextMessage != null && currentMessage.getFromUserId().equals(nextMessage.getFromUserId())) {
            return nextMsgTsMilliseconds - currentMsgTsMilliseconds >= 15 * 60 * 1000;
        } else {
            return true;
        }
    }
}
