/*
 * Opens a user's page from a NotifyMeUserCardView: the account screen when the card's userId is
 * the current user according to AppPrefs, otherwise ProfileActivity.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;

public final class NotifyMeUserCardClickListener implements View.OnClickListener {
    final NotifyMeUserCardView card;

    public NotifyMeUserCardClickListener(NotifyMeUserCardView userCardView2) {
        this.card = userCardView2;
    }

    @Override
    public final void onClick(View view) {
        Context context = this.card.getContext();
        // userId is read at click time, so callers may set it after attaching this listener.
        String userId = this.card.userId;
        // Own profile opens the account screen, others open their profile
        if (AppPrefs.isCurrentUserId(userId)) {
            context.startActivity(new Intent(context, AccountActivity.class));
            return;
        }
        Intent intent = new Intent(context, ProfileActivity.class);
        // ProfileActivity receives the id under the "argUserID" extra.
        intent.putExtra("argUserID", userId);
        context.startActivity(intent);
    }
}
