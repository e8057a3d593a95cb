package com.fenroza.app;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.makefriends.status.video.R;

import java.util.ArrayList;

/**
 * Content positions passed to these methods index items directly.
 */
public final class ChatSelectionAdapter extends HeaderFooterRecyclerAdapter {

    int selectedPosition = -1;
    Uri imageUri;
    public ArrayList<ChatSummary> items = new ArrayList<>();
    private Context context;
    ChatSelectionCardView.CardClickListener listener;

    public ChatSelectionAdapter(Context context, ChatSelectionCardView.CardClickListener listener,
                         Uri imageUri) {
        super();
        this.context = context;
        this.listener = listener;
        this.imageUri = imageUri;
    }

    @Override
    public final int getContentCount() {
        return this.items.size();
    }

    @Override
    public final int getContentItemViewType(int position) {
        // A null type would throw here. Every type other than MEETUP_HASHTAG maps to the plain
        // meetup view type.
        if (this.items.get(position).getType().equals(ChatSummary.MEETUP_HASHTAG)) {
            return ChatSummary.TYPE_MEETUP_HASHTAG;
        }
        return ChatSummary.TYPE_MEETUP;
    }

    @Override
    public final void setHasStableIds(boolean hasStableIds) {
        // Ignores the argument and always passes false, so ids never count as stable even though
        // getItemId returns positions.
        super.setHasStableIds(false);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }


    @Override
    public final RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        // Both view types get the same card, because viewType is not consulted.
        View itemView = new ChatSelectionCardView(context, listener, imageUri);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GenericViewHolder(itemView);
    }

    @Override
    public final void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatSummary messageSummary = items.get(position);
        ChatSelectionCardView itemView = (ChatSelectionCardView) holder.itemView;
        itemView.messageSummary = messageSummary;
        // Reset the reused card's state before filling it, since recycled cards keep values from
        // their previous item.
        itemView.onlineStatusView.setVisibility(View.GONE);
        itemView.position = position;
        itemView.partnerUserId = messageSummary.getPartnerUserId();
        itemView.roomId = itemView.messageSummary.getRoomId();
        itemView.groupNameView.setText("");
        itemView.descriptionView.setText("");
        itemView.userPictureView.setPadding(0, 0, 0, 0);
        itemView.userPictureView.setBackground(null);
        itemView.userPictureView
                .setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_square);
        if (itemView.messageSummary.isMeetupSummary()) {
            if (itemView.messageSummary.getMeetupData() != null) {
                // Removes every '#' from the meetup title before showing it.
                itemView.groupNameView.setText(itemView.messageSummary.getMeetupData().getTitle()
                        .replaceAll("#",
                                ""));
                String userPic = itemView.messageSummary.getMeetupData().getImage();
                ImageUtils.loadUrlWithFallback(itemView.getContext(), userPic,
                        com.facebook.R.drawable.com_facebook_profile_picture_blank_square,
                        itemView.userPictureView);
                if (itemView.messageSummary.isWomenOnly()) {
                    // A 3-pixel padding leaves the circular background visible as a ring around
                    // the picture.
                    itemView.userPictureView.setPadding(3, 3, 3, 3);
                    itemView.userPictureView.setBackground(itemView.getContext().getResources()
                            .getDrawable(R.drawable.circular_bg_ff8cb2));
                }
            }
        } else if (itemView.messageSummary.getChatUser() != null) {
            itemView.firstName = itemView.messageSummary.getChatUser().getFirstName();
            // The display name is the first and last name joined by a single space.
            itemView.groupNameView.setText(itemView.firstName + " " + itemView.messageSummary
                    .getChatUser().getLastName());
            String userPic = itemView.messageSummary.getChatUser().getProfilePic();
            ImageUtils.loadUrlWithFallback(itemView.getContext(), userPic,
                    com.facebook.R.drawable.com_facebook_profile_picture_blank_square,
                    itemView.userPictureView);
        }
        // This runs after either branch, so any summary carrying meetup data gets that data's text
        // as its description.
        if (itemView.messageSummary.getMeetupData() != null) {
            itemView.descriptionView.setText(itemView.messageSummary.getMeetupData().getText());
        }
    }

}
