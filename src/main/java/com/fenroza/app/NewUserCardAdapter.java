/*
 * Supplies user cards to a header/footer RecyclerView adapter. The row count comes from the users
 * list, and each content row is a NewUserCardView filled from the User at the same position. Every
 * row reports view type 0, so binding always takes the user-card path.
 */
package com.fenroza.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.R;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.people.NewUserCardView;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * An adapter for User Card View list.
 */
public final class NewUserCardAdapter extends HeaderFooterRecyclerAdapter {
    /**
     * The constructor stores the caller's list reference itself. Additions made here or by the
     * caller both change what getContentCount and binding see.
     */
    public ArrayList<User> users;
    protected Context context;

    public NewUserCardAdapter(Context context, ArrayList<User> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public final int getContentCount() {
        return users.size();
    }

    @Override
    public final int getContentItemViewType(int position) {
        return 0;
    }

    /**
     * Appends to the same list that count and binding read. The row only appears once the adapter
     * next asks for its count.
     */
    public final void addUser(User user) {
        this.users.add(user);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup viewGroup, int viewType) {
        ViewGroup cardView;
        if (viewType == 0) {
            cardView = new NewUserCardView(context);
        } else {
            cardView = new ResultEndView(context);
            ((ResultEndView) cardView).setResultEndMessage(com.makefriends.status.video.R.string.no_more_people);
        }
        cardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(cardView) {
        };
    }

    @Override
    public final void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getContentItemViewType(position) == 0) {
            NewUserCardView itemView = (NewUserCardView) viewHolder.itemView;
            User user = users.get(position);
            // A null entry still takes up a row, but the card is left with whatever it showed
            // before.
            if (user != null) {
                itemView.user = user;
                // A null firstName, or a null gender two lines down, throws NullPointerException
                // here.
                String firstName = itemView.user.firstName.trim();
                // For the signed-in user, firstName " X " gives "<b>X</b> (You)". Everyone else
                // gets only the bold name.
                String pattern = AppPrefs.isCurrentUserId(itemView.user.id) ? "<b>{0}</b> (You)" : "<b>{0}</b>";
                String nameText = MessageFormat.format(pattern, firstName);
                // The compare ignores case. Any other value, including empty, gets the second
                // suffix, so the HTML becomes "<b>X</b>, Male" or "<b>X</b>, Girl" before parsing.
                Spanned nameWithGender = TextFormatter.fromHtml(itemView.user.gender.equalsIgnoreCase("male")
                        ? nameText + ", Male" : nameText + ", Girl");
                itemView.userNameTV.setText(nameWithGender);
                String profilePicture = itemView.user.profilePicture;
                // The blank placeholder is set before the async load, so a recycled card doesn't
                // briefly show the previous user's picture.
                itemView.userProfileImage.setImageResource(R.drawable.com_facebook_profile_picture_blank_square);
                ImageUtils.loadUrlSafe(itemView.getContext(), profilePicture, itemView.userProfileImage);
                // The badge is set both ways because a reused card may still show it from an
                // earlier user.
                if (itemView.user.isAddaGoldUser) {
                    itemView.addaGoldBadge.setVisibility(View.VISIBLE);
                } else {
                    itemView.addaGoldBadge.setVisibility(View.GONE);
                }
                // The label is the localized speaks string, a space, then the raw language value.
                String language = itemView.getContext().getString(com.makefriends.status.video.R.string.text_speaks)
                        + " " + itemView.user.language;
                itemView.userLanguageTV.setText(language);
                AppPrefs.isCurrentUserId(itemView.user.id);
                itemView.viewProfileButton.setVisibility(View.GONE);
                itemView.updateChatButton();
            }
        }
    }
}
