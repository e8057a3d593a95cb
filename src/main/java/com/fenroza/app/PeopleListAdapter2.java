/*
 * ListView adapter over a JsonArray of objects whose "type" field chooses the row. "PEOPLE"
 * becomes a PeopleCardView in normal mode, the invite and list-end types share an InviteCardView,
 * "RESULTS_END" inflates an end marker, and anything else inflates an empty view. getItemViewType
 * groups these types into the four codes declared by getViewTypeCount. ListView only hands back a
 * convertView from a row with the same code, which is why the casts in the helper methods line up.
 * items is public and read on every call, so a caller can change it and then notify the adapter.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenroza.app.common.viewholder.InviteCardView;
import com.makefriends.status.video.R;

public class PeopleListAdapter2 extends BaseAdapter {

    protected Context context;
    public JsonArray items;

    public PeopleListAdapter2(Context context, JsonArray entries) {
        this.context = context;
        items = entries;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns a raw JsonElement. Both getItemViewType and getView cast it, so every entry must
        // be a JSON object.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, and hasStableIds reports false to match.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // case 0 for people cards
        // case 1 for invite cards
        // case 2 for results end
        // case 3 for anything else
        return 4;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        JsonObject jItem = (JsonObject) getItem(position);
        // An entry without "type" is treated as "" and gets code 3, the empty view.
        String objType = jItem.get("type") != null ? jItem.get("type").getAsString() : "";
        if ("PEOPLE".equals(objType)) {
            return 0;
        } else if ("PEOPLE_INVITE".equals(objType)
                || "FRIEND_LIST_END".equals(objType)
                || "PEOPLE_LIST_END".equals(objType)) {
            // These three types share a code because they all render as InviteCardView and differ
            // only in the footer.
            return 1;
        } else if ("RESULTS_END".equals(objType)) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JsonObject jItem = (JsonObject) getItem(position);
        String objType = jItem.get("type") != null ? jItem.get("type").getAsString() : "";

        // This check reads "type" and runs first. It inflates a new view each
        // time and ignores convertView.
        if ("RESULTS_END".equals(objType)) {
            // "RESULTS_END" is handled first and always inflates a fresh view without a parent.
            return LayoutInflater.from(context).inflate(R.layout.view_search_end, null);
        }

        if (objType != null) {
            if ("FRIEND_LIST_END".equals(objType) || "PEOPLE_LIST_END".equals(objType)) {
                // List-end rows show the extra footer, while a plain invite row hides it.
                return getInviteCardView(convertView, true);
            }
            if (objType != null && "PEOPLE_INVITE".equals(objType)) {
                return getInviteCardView(convertView, false);
            }
            if (objType != null && "PEOPLE".equals(objType)) {
                return getPeopleCardView(jItem, convertView);
            }
        }

        // Fallback for unknown types, using the same code 3 as getItemViewType.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.view_all_empty, null);
    }

    protected View getPeopleCardView(JsonObject rowItem, View convertView) {
        PeopleCardView peopleCard;
        if (convertView != null) {
            peopleCard = (PeopleCardView) convertView;
        } else {
            // An empty list mode means taps open the profile rather than toggling selection.
            peopleCard = new PeopleCardView(context, "");
        }
        // bind runs on every call, for recycled and new cards alike. Values cached in the row's
        // JsonObject spare repeat API calls.
        peopleCard.bind(rowItem);
        return peopleCard;
    }

    private InviteCardView getInviteCardView(View convertView, boolean showInviteLayout) {
        // A recycled invite card has all its texts, its listener and its footer reset, so either
        // variant can reuse the other's view.
        InviteCardView inviteCard = (convertView != null) ? (InviteCardView) convertView
                : new InviteCardView(context);
        inviteCard.setHeaderText(R.string.header_people_invite_no_colg);
        inviteCard.setDescriptionText(R.string.desc_people_invite_no_clg);
        inviteCard.setActionText(R.string.button_people_invite_no_colg);
        inviteCard.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener shares an invite through the adapter's context rather than the
                // clicked view.
                FenrozaApiClient.shareInvite(context);
            }
        });
        inviteCard.setColorScheme(InviteCardView.ColorScheme.YELLOW);
        if (showInviteLayout) {
            inviteCard.showExtraFooter();
        } else {
            inviteCard.hideExtraFooter();
        }
        return inviteCard;
    }
}
