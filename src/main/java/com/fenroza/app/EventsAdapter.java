/*
 * Turns a JSON array of feed entries into list rows, choosing each row's form from the entry's
 * type string. Partner entries become EventPartnerView cards, and native and external events
 * become EventCardView cards with every field filled in. The "no external events" and end-of-list
 * markers get their own layouts, and entries with no type or an unknown type fall back to an
 * empty-state layout. getItemViewType maps the same type strings to five slots, so the list hands
 * getView a recycled view of the matching kind. The showStatus flag decides whether event cards
 * show a CREATED, ATTENDED or GOING badge.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenroza.app.common.viewholder.InviteCardView;
import com.makefriends.status.video.R;

public abstract class EventsAdapter extends BaseAdapter {


    private Context context;

    /**
     * Read on every call, so replacing or extending this array and then calling
     * notifyDataSetChanged updates the list.
     */
    public JsonArray events;

    /**
     * Copied into each EventCardView when the card is created; the card then reads its own copy to
     * decide on the status badge.
     */
    public boolean showStatus = false;

    public EventsAdapter(Context context, JsonArray events) {
        this.context = context;
        this.events = events;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JsonObject event = (JsonObject) getItem(position);
        // A missing type key gives null here, and that entry falls through to the empty-state
        // layout at the end of the method.
        String type = event.getAsJsonPrimitive("type") != null ? event.getAsJsonPrimitive("type").getAsString() : null;
        if (type != null) {

            if ("EVENT_PARTNER".equals(type)) {
                EventPartnerView view = null;
                // The cast relies on getItemViewType putting partner rows in slot 0, so only a
                // view built for a partner row is recycled here.
                if (convertView != null) view = (EventPartnerView) convertView;
                else {view = new EventPartnerView(context);}
                // Set before anything else so that the card's tap handler can read the site key.
                view.partner = event;

                String title = event.getAsJsonPrimitive("name").getAsString();
                String image = event.getAsJsonPrimitive("button_image").getAsString();

                view.title.setText(title);
                ImageUtils.loadUrlSafe(view.getContext(), image, view.image);

                return view;
            }

            if ("NATIVE_EVENT".equals(type) || "EXTERNAL_EVENT".equals(type)) {
                EventCardView view = null;
                // Native and external events use slots 1 and 2, and both slots hold only
                // EventCardView instances, which this cast relies on.
                if (convertView != null) view = (EventCardView) convertView;
                else {view = new EventCardView(context,showStatus);}

                view.event = event;

                String title = event.getAsJsonPrimitive("title").getAsString();
                String attendees = event.getAsJsonPrimitive("attending").getAsString();

                view.title.setText(title);
                view.attendeesCount.setText(attendees);

                JsonObject topic = view.event.getAsJsonObject("topic");
                String topicName = topic.getAsJsonPrimitive("topic").getAsString();

                String image = view.event.getAsJsonPrimitive("image").getAsString();
                String topicColor = topic.getAsJsonPrimitive("color_code").getAsString();

                // Both topic areas are reset first because a recycled card may still show the
                // state of the other branch.
                view.interestSecond.setVisibility(View.GONE);
                view.themeLayout.setVisibility(View.GONE);
                // With an image, the topic appears as a coloured tag over the picture on a white
                // metadata area. Without one, the topic appears as coloured text in the second
                // label on an #f1f1f1 background.
                if (image != null && ! "".equals(image)) {
                    view.interest.setText(topicName);
                    // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
                    // setBackgroundDrawable. color_code has no leading '#', so one is added:
                    // "ff9900" becomes "#ff9900". Color.parseColor throws IllegalArgumentException
                    // on a value it cannot parse.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.interest.setBackground( new ColorDrawable(Color.parseColor("#"+String.valueOf(topicColor))) );
                    } else {
                        view.interest.setBackgroundDrawable( new ColorDrawable(Color.parseColor("#"+String.valueOf(topicColor))) );
                    }
                    ImageUtils.loadUrlSafe(view.getContext(), image, view.image);
                    view.themeLayout.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.metadataLayout.setBackground( new ColorDrawable(Color.parseColor("#ffffff")) );
                    } else {
                        view.metadataLayout.setBackgroundDrawable( new ColorDrawable(Color.parseColor("#ffffff")) );
                    }
                } else {
                    view.interestSecond.setText(topicName);
                    view.interestSecond.setTextColor(Color.parseColor("#"+String.valueOf(topicColor)));
                    view.interestSecond.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.metadataLayout.setBackground( new ColorDrawable(Color.parseColor("#f1f1f1")) );
                    } else {
                        view.metadataLayout.setBackgroundDrawable( new ColorDrawable(Color.parseColor("#f1f1f1")) );
                    }
                }

                JsonObject owner = view.event.getAsJsonObject("created_by");
                String ownerFirstName = owner.getAsJsonPrimitive("first_name").getAsString();
                String ownerImage = owner.getAsJsonPrimitive("profile_picture").getAsString();
                String ownerLastName = owner.getAsJsonPrimitive("last_name").getAsString();

                String hostname = ownerFirstName +" "+ ownerLastName;
                // The match is a fraction scaled to a percentage and truncated. For example, 0.456
                // gives 45.6, which the cast makes 45, followed by "% " and the localized suffix.
                String percentageMatch = (int)(Float.valueOf(view.event.getAsJsonPrimitive("percentage_match_in_topic").getAsFloat()) * 100) +"% "+ view.context.getString(R.string.similar_to_you);

                view.hostName.setText(hostname);
                view.hostMatch.setText(percentageMatch);
                ImageUtils.loadUrlSafe(view.getContext(), ownerImage, view.hostPicture);

                String eventLocation = view.event.getAsJsonPrimitive("location").getAsString();
                // Example: a 40-character location is cut to its first 32 characters plus "...",
                // 35 characters in all. Newlines and carriage returns are then replaced by spaces,
                // so no line break reaches the label.
                if (eventLocation.length() > 32) {
                    eventLocation = eventLocation.substring(0,32) +"...";
                }
                eventLocation = eventLocation.replace("\n", " ");
                eventLocation = eventLocation.replace("\r", " ");
                boolean isOnline = view.event.getAsJsonPrimitive("is_online").getAsBoolean();

                // For online events, the localized online label replaces the address completely.
                if (isOnline) {
                    view.locationIcon.setImageResource(R.drawable.event_detail_online_icon);
                    eventLocation = view.context.getString(R.string.online_event);
                } else view.locationIcon.setImageResource(R.drawable.event_detail_location_icon);

                // This runs after the online swap, so any event with "ALL" privacy, online or not,
                // gets a distance suffix. For example, a distance of 2.5 adds " (2.5 Km)".
                if ("ALL".equals(view.event.getAsJsonPrimitive("privacy").getAsString())){
                    eventLocation = eventLocation+" ("+ Float.valueOf(view.event.getAsJsonPrimitive("distance").getAsFloat()) +" Km)";
                }
                view.location.setText(eventLocation);


                String eventDate = view.event.getAsJsonPrimitive("start_time").getAsString();
                String eventEndDate = view.event.getAsJsonPrimitive("end_time").getAsString();

                // The day label is also the test for whether the event has ended. For ended
                // events, the time view shows the day and month and the date text is #ff2d55.
                // Otherwise it shows the start time and the date text is #4a434e.
                String eventDay = TimeUtils.getEventDayLabel(eventDate, eventEndDate);
                if ("Ended".equals(eventDay)) {
                    eventDate = TimeUtils.formatDayMonth(eventDate);
                    view.date.setTextColor(Color.parseColor("#ff2d55"));
                } else {
                    view.date.setTextColor(Color.parseColor("#4a434e"));
                    eventDate = TimeUtils.formatTime(eventDate);
                }

                // The label goes into the date view and the formatted value goes into the time
                // view.
                view.date.setText(eventDay);
                view.time.setText(eventDate);

                // Event Audience
                String eventAudience = "";
                String eventPrivacy = view.event.getAsJsonPrimitive("privacy").getAsString();
                // A privacy value that matches none of the three audience constants leaves the
                // type label empty.
                if (AudienceType.all.equals(eventPrivacy)) {
                    eventAudience = view.getResources().getString(R.string.event_privacy_open_to_all);
                } else if (AudienceType.invite.equals(eventPrivacy)) {
                    eventAudience = view.getResources().getString(R.string.event_privacy_invite_only);
                } else if (AudienceType.collegeStudent.equals(eventPrivacy)) {
                    eventAudience = view.getResources().getString(R.string.event_privacy_college_only);
                }
                view.type.setText(eventAudience);

                if (view.showStatus) {

                    String ownerId = view.event.getAsJsonObject("created_by").getAsJsonPrimitive("id").getAsString();
                    String statusText = "";
                    // The owner sees CREATED. Others see ATTENDED when the label is exactly
                    // "Ended", otherwise GOING. Only GOING gets the green background with white
                    // text.
                    if (view.currentUserId.equals(ownerId)) {
                        statusText = "CREATED";
                        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#f3f3f3"));
                        if (Build.VERSION.SDK_INT < 16) {
                            view.actionLayout.setBackgroundDrawable( colorDrawable);
                        } else {
                            view.actionLayout.setBackground( colorDrawable);
                        }
                        view.action.setTextColor(Color.parseColor("#888888"));
                    } else {
                        // The day label is worked out again from the same start and end times,
                        // only to choose between ATTENDED and GOING.
                        String date = view.event.getAsJsonPrimitive("start_time").getAsString();
                        String endDate = view.event.getAsJsonPrimitive("end_time").getAsString();
                        if ("Ended".equals(TimeUtils.getEventDayLabel(date,endDate))) {
                            statusText = "ATTENDED";
                            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#f3f3f3"));
                            if (Build.VERSION.SDK_INT < 16) {
                                view.actionLayout.setBackgroundDrawable( colorDrawable);
                            } else {
                                view.actionLayout.setBackground( colorDrawable);
                            }
                            view.action.setTextColor(Color.parseColor("#888888"));
                        } else {
                            statusText = "GOING";
                            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#b2ce5b"));
                            if (Build.VERSION.SDK_INT < 16) {
                                view.actionLayout.setBackgroundDrawable( colorDrawable);
                            } else {
                                view.actionLayout.setBackground( colorDrawable);
                            }
                            view.action.setTextColor(Color.parseColor("#ffffff"));
                        }
                    }

                    // The badge is shown when showStatus is on and hidden otherwise, so a recycled
                    // card does not keep a badge from an earlier row.
                    view.actionLayout.setVisibility(View.VISIBLE);
                    view.action.setText(statusText);

                } else {
                    view.actionLayout.setVisibility(View.GONE);
                }
                return view;
            }

            if ("EXTERNAL_NO_EVENT".equals(type)) {
                // A new view is inflated on every call without a parent, so convertView is not
                // reused for this row.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                return  inflater.inflate(R.layout.cardview_no_external_events, null);
            }

            if ("EVENTS_END".equals(type)) {
                // End-of-list marker: a gray invite card with header, description and action text
                // taken from string resources, plus an extra footer.
                InviteCardView view = new InviteCardView(context);
                view.setDescriptionText(R.string.share_activity_message);
                view.setHeaderText(R.string.planning_something_fun);
                view.setActionText(R.string.create_an_activity);
                view.setActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                view.setColorScheme(InviteCardView.ColorScheme.GRAY);
                view.showExtraFooter();
                return view;
            }

        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return  inflater.inflate(R.layout.view_all_empty, null);
    }

    /**
     * Must cover every value getItemViewType can return, which runs from 0 to 4.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        JsonObject event = (JsonObject) getItem(position);
        String type = event.getAsJsonPrimitive("type") != null ? event.getAsJsonPrimitive("type").getAsString() : null;

        if ("EVENT_PARTNER".equals(type)) return 0;
        if ("NATIVE_EVENT".equals(type)) return 1;
        if ("EXTERNAL_EVENT".equals(type)) return 2;
        if ("EXTERNAL_NO_EVENT".equals(type)) return 3;
        if ("EVENTS_END".equals(type)) return 4;
        // Missing or unknown types share slot 3 with EXTERNAL_NO_EVENT. Both paths inflate a new
        // view, so a recycled view from that slot is never cast.
        return 3;
    }
}
