package com.fenroza.app;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Reloads the whole post whenever the watched value changes, including the first callback after
 * attaching.
 */
final class CommentsValueListener implements ValueEventListener
{
    final PostDetailActivity activity;
    
    CommentsValueListener(final PostDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancelled(final DatabaseError databaseError) {
    }
    
    @Override
    public final void onDataChange(final DataSnapshot dataSnapshot) {
        this.activity.reloadPost();
    }
}
