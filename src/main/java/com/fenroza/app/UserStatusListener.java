package com.fenroza.app;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Drives the post card's online indicator from the status value.
 */
final class UserStatusListener implements ValueEventListener
{
    final PostDetailActivity activity;
    
    UserStatusListener(final PostDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancelled(final DatabaseError databaseError) {
        // A cancelled listener shows the user as offline.
        if (this.activity.postCardView != null) {
            this.activity.postCardView.setOnlieStatus(false);
        }
    }
    
    @Override
    public final void onDataChange(final DataSnapshot dataSnapshot) {
        if (dataSnapshot.getValue() != null) {
            // Only snapshots from creatorStatusRef are applied; others leave the indicator unchanged.
            if (this.activity.creatorStatusRef.getRef().equals(dataSnapshot.ref)) {
                final String string = dataSnapshot.getValue().toString();
                if (this.activity.postCardView != null) {
                    // Only the exact string Online counts; any other value shows offline.
                    this.activity.postCardView.setOnlieStatus("Online".equals(string));
                }
            }
        }
        else if (this.activity.postCardView != null) {
            this.activity.postCardView.setOnlieStatus(false);
        }
    }
}
