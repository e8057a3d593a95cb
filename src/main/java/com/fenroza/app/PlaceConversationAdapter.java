/*
 * Supplies a list of place-chat entries held in the public messages list. Each entry is one of
 * four view types: the current user's chat message, another user's chat message, a check-in or a
 * check-out. Entries come from server JSON through addMessages, or from a map through fromMap; the
 * two read the same keys. getView fills a PlaceConvItemView, and for each entry from another user
 * it starts an overall-match request whose PlaceConvMatchCallback updates that row.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class PlaceConversationAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Public and mutable. Whoever changes it, including through addMessages, must call
     * notifyDataSetChanged, because nothing here calls it.
     */
    public ArrayList<MessageStatus> messages = new ArrayList<>();

    @Override
    public final int getViewTypeCount()
    {
        // Must match the number of values getItemViewType can return (0 to 3), because ListView
        // recycles views by type.
        return 4;
    }

    @Override
    public final boolean hasStableIds()
    {
        return false;
    }

    public PlaceConversationAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public final int getCount()
    {
        return this.messages.size();
    }

    @Override
    public final Object getItem(int index)
    {
        return this.messages.get(index);
    }

    @Override
    public final long getItemId(int index)
    {
        // The position is used as the id, which is why hasStableIds returns false: ids shift
        // whenever messages change.
        return index;
    }

    @Override
    public final int getItemViewType(int index)
    {
        MessageStatus message = this.messages.get(index);
        String type = message.getType();
        // Any type other than CHAT, CHECKIN or CHECKOUT falls back to 1 and is drawn like another
        // user's message. For example, CHECKIN gives 2, and a CHAT from the current user gives 0.
        int viewType = 1;

        if("CHAT".equals(type))
        {
            String userId = message.getUserId();

            if(AppPrefs.isCurrentUserId(userId))
            {
                // My message.
                viewType = 0;
            }

            else
            {
                // Someone else's message.
                viewType = 1;
            }
        }

        else if("CHECKIN".equals(type))
        {
            // Check in message.
            viewType = 2;
        }

        else if("CHECKOUT".equals(type))
        {
            // Check out message.
            viewType = 3;
        }

        return viewType;
    }

    /**
     * Expects text, type and timestamp, plus a user map with id, first_name, last_name and
     * profile_picture. A missing key makes toString throw. The name is built as the first name, a
     * space, then the last name.
     */
    public static MessageStatus fromMap(HashMap map)
    {
        HashMap userMap = (HashMap) map.get("user");
        String messageText = map.get("text").toString();
        String messageType = map.get("type").toString();
        String timeStamp = map.get("timestamp").toString();
        String userId = userMap.get("id").toString();
        String firstName = userMap.get("first_name").toString();
        String lastName = userMap.get("last_name").toString();
        String profilePicture = userMap.get("profile_picture").toString();

        MessageStatus messageStatus = new MessageStatus();
        messageStatus.setUserId(userId);
        messageStatus.setName((firstName + " " + lastName));
        messageStatus.setUserPic((profilePicture));
        messageStatus.setMessage((messageText));
        messageStatus.setTimestampStr((timeStamp));
        messageStatus.setType((messageType));
        return messageStatus;
    }

    /**
     * Mirrors fromMap for Gson objects. A missing key returns null from getAsJsonPrimitive and
     * then throws, and a non-primitive value throws a ClassCastException.
     */
    private static MessageStatus fromJson(JsonObject map)
    {
        JsonObject userMap = map.getAsJsonObject("user");
        String messageText = (map.getAsJsonPrimitive("text")).getAsString();
        String messageType = (map.getAsJsonPrimitive("type")).getAsString();
        String timeStamp = (map.getAsJsonPrimitive("timestamp")).getAsString();
        String userId = (userMap.getAsJsonPrimitive("id")).getAsString();
        String firstName = (userMap.getAsJsonPrimitive("first_name")).getAsString();
        String lastName = (userMap.getAsJsonPrimitive("last_name")).getAsString();
        String profilePicture = (userMap.getAsJsonPrimitive("profile_picture")).getAsString();
        MessageStatus messageStatus = new MessageStatus();
        messageStatus.setUserId(userId);
        messageStatus.setName((firstName + " " + lastName));
        messageStatus.setUserPic((profilePicture));
        messageStatus.setMessage((messageText));
        messageStatus.setTimestampStr((timeStamp));
        messageStatus.setType((messageType));
        return messageStatus;
    }

    /**
     * Appends in array order, after any existing entries. Each element must be a JSON object, or
     * the cast fails.
     */
    public final void addMessages(JsonArray jsonArray)
    {
        for(int i = 0; i < jsonArray.size(); ++i)
        {
            JsonObject messageContent = (JsonObject) jsonArray.get(i);
            MessageStatus messageObj = fromJson(messageContent);
            this.messages.add(messageObj);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        MessageStatus message = this.messages.get(position);
        PlaceConvItemView convitem;

        if(convertView != null)
        {
            // A recycled view is reused as it is. ListView passes back only views of the same
            // type, so the layout already fits this entry.
            convitem = (PlaceConvItemView) convertView;
        }

        else
        {
            int itemViewType = this.getItemViewType(position);
            convitem = new PlaceConvItemView(this.context, itemViewType);
        }

        convitem.conversation = message;
        String userId = convitem.conversation.getUserId();
        convitem.messageView.setText(convitem.conversation.getMessage());
        ImageUtils.loadUrlSafe(convitem.getContext(), convitem.conversation.getUserPic(), convitem.pictureView);
        convitem.nameView.setText(convitem.conversation.getName());
        String timestampStr = convitem.conversation.getTimestampStr();
        // The stored timestamp string is parsed and shown in a short date-or-time form.
        Date date = TimeUtils.parseDate(timestampStr);
        convitem.timestampView.setText(TimeUtils.getShortDateOrTime(date));

        // See if this is my message or someone else's message.
        if(AppPrefs.isCurrentUserId(userId))
        {
            // The current user's own rows show "You", hide match details and make no match
            // request.
            convitem.nameView.setText("You");
            convitem.matchDetailsView.setVisibility(View.GONE);
        }

        else
        {
            // Display the match details and make a call to the API to get the
            // overall match details.
            if(!"CHECKOUT".equals(convitem.conversation.getType()))
            {
                // Match details are made visible for others' CHAT and CHECKIN rows but not for
                // CHECKOUT. The match request below is still sent for all three.
                convitem.matchDetailsView.setVisibility(View.VISIBLE);
            }

            // Make the call to the API to get the overall match.
            FenrozaApiClient.getApi().getOverallMatch(userId, new PlaceConvMatchCallback(convitem));
        }

        "CHECKIN".equals(convitem.conversation.getType());

        return convitem;
    }
}
