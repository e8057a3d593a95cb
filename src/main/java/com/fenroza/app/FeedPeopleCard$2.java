package com.fenroza.app;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Online-status listener for a FeedPeopleCard.
 */
public final class FeedPeopleCard$2 implements ValueEventListener {
    final FeedPeopleCard card;

    public FeedPeopleCard$2(FeedPeopleCard feedPeopleCard) {
        this.card = feedPeopleCard;
    }

    @Override
    public final void onCancelled(DatabaseError databaseError) {
        // A cancelled listener shows the user as offline.
        this.card.setOnlieStatus(false);
    }

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        String substring;
        // Null values, and snapshots whose b differs from userRef.j(), are ignored and leave the
        // indicator unchanged. Any value other than exactly "Online" shows offline.
        if (dataSnapshot.getValue() != null && card.userRef.getRef().equals(dataSnapshot.ref)) {
            substring = dataSnapshot.getValue().toString();
            card.setOnlieStatus("Online".equals(substring));
        }
    }
}
