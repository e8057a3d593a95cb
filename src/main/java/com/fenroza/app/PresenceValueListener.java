package com.fenroza.app;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class PresenceValueListener implements ValueEventListener {

  final MeetupDetailsCardView card;

  public PresenceValueListener(MeetupDetailsCardView card) {
    this.card = card;
  }

  @Override
  public final void onDataChange(DataSnapshot dataSnapshot) {
    // A null from getValue() turns the dot offline. Only the exact text "Online" counts as online.
    if (dataSnapshot.getValue() != null) {
      // A snapshot that does not match presenceRef.getRef() leaves the dot unchanged.
      if (card.presenceRef.getRef().equals(dataSnapshot.ref)) {
        String isOnline = dataSnapshot.getValue().toString();
        card.setOnlieStatus("Online".equals(isOnline));

      }
    } else {
      card.setOnlieStatus(false);
    }
  }

  @Override
  public final void onCancelled(DatabaseError databaseError) {
    // A cancelled listener shows the host as offline.
    card.setOnlieStatus(false);
  }
}
