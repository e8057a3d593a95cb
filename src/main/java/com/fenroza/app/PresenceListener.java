/*
 * A Firebase value listener that shows a card's online indicator when the watched value is
 * "Online" and hides it for any other non-null value. Null values, and snapshots whose reference
 * differs from card.presenceRef, are ignored.
 */
package com.fenroza.app;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class PresenceListener implements ValueEventListener {
    final ChatRequestCardView card;

    public PresenceListener(ChatRequestCardView card) {
        this.card = card;
    }

    @Override
    public final void onDataChange(final DataSnapshot snapshot)
    {
        if(snapshot.getValue() != null && this.card.presenceRef.getRef().equals(snapshot.ref))
        {
            String status = snapshot.getValue().toString();
            this.card.onlineStatus.setVisibility("Online".equals(status) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void onCancelled(final DatabaseError databaseError) {
        ;
    }
}
