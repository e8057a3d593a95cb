/*
 * Shows meetup cards from a Gson array followed by one plan card. getItemCount reports one more
 * than the array size, and getItemViewType gives that extra last position type 2 for the plan
 * card, while each meetup is type 1 when is_online is true and 0 otherwise. onCreateViewHolder
 * picks the card variant by type, and onBindViewHolder binds only meetup cards, also sizing them
 * on API 19 and above.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class MeetupsAdapter extends android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> {

    private Context context;
    public JsonArray meetups;

    public MeetupsAdapter(Context context, JsonArray meetups) {
        this.context = context;
        this.meetups = meetups;
    }

    @Override
    public final android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Online and in-person meetups share MeetupCardView and differ only in the boolean flag; a
        // type other than 0, 1 or 2 yields null.
        if (viewType == 0) {
            return new MeetupViewHolder(new MeetupCardView(context, false));
        } else if (viewType == 1) {
            return new MeetupViewHolder(new MeetupCardView(context, true));
        } else if (viewType == 2) {
            return new EndViewHolder(new MeetupPlanCard(context));
        } else return null;
    }

    @Override
    public final void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
        int itemViewType = holder.getItemViewType();
        // The plan card at the end gets no binding.
        if (itemViewType == 0 || itemViewType == 1) {
            ((MeetupViewHolder)holder).meetupView.bind((JsonObject)meetups.get(position));
            // Size is 240 by 266 dp converted to pixels with the screen density, e.g. 480 by 532
            // px at density 2; margins are passed as raw pixels, 12 on the left of the first card
            // and 3 elsewhere. Below API 19 the card keeps its own params.
            if (Build.VERSION.SDK_INT >= 19) {
                float densityMultiplier = context.getResources().getDisplayMetrics().density;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (240 * densityMultiplier), (int) (266 * densityMultiplier));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutParams);
                if (position == 0) {
                    params.setMargins(12, 0, 3, 0);
                } else {
                    params.setMargins(3, 0, 3, 0);
                }
                ((MeetupViewHolder)holder).meetupView.setLayoutParams(params);
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Checked before the array lookup because position equal to the size is the extra plan
        // card and has no meetup behind it.
        if (position == meetups.size()) return 2;
        final JsonObject item = (JsonObject)meetups.get(position);
        if (item.getAsJsonPrimitive("is_online").getAsBoolean()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public final int getItemCount() {
        return meetups.size() + 1;
    }

    public static final class MeetupViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        MeetupCardView meetupView;

        public MeetupViewHolder(MeetupCardView meetupView) {
            super(meetupView);
            this.meetupView = meetupView;
        }
    }

    public static final class EndViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        MeetupPlanCard endView;

        public EndViewHolder(MeetupPlanCard meetupView) {
            super(meetupView);
            this.endView = meetupView;
        }
    }
}
