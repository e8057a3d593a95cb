package com.fenroza.app;

import com.fenroza.app.datamodel.User;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Fills the typing users once from a full snapshot, then switches to child events for adds and
 * removals.
 */
final class TypingValueListener implements ValueEventListener
{
    final PostDetailActivity activity;
    
    TypingValueListener(final PostDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancelled(final DatabaseError databaseError) {
    }
    
    @Override
    public final void onDataChange(final DataSnapshot dataSnapshot) {
        if (dataSnapshot == null) {
            return;
        }
        // The map is rebuilt from the snapshot, so users who stopped typing drop out.
        this.activity.typingUsers.clear();
        final Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
        while (iterator.hasNext()) {
            final User user = new User();
            user.bindHashMap((HashMap<String, Object>)iterator.next().getValue());
            // Entries without an id are skipped; the id is the map key, so each user appears once.
            if (!AppPrefs.isEmpty(user.id)) {
                this.activity.typingUsers.put(user.id, user);
            }
        }
        this.activity.updateTypingBanner();
        // Firebase replays existing children as onChildAdded when the listener is attached; those
        // only overwrite the same keys.
        this.activity.typingChildListener = new ChildEventListener() {
            @Override
            public final void onChildAdded(final DataSnapshot dataSnapshot) {
                if (dataSnapshot == null) {
                    return;
                }
                final User user = new User();
                user.bindHashMap((HashMap<String, Object>)dataSnapshot.getValue());
                if (!AppPrefs.isEmpty(user.id)) {
                    TypingValueListener.this.activity.typingUsers.put(user.id, user);
                    TypingValueListener.this.activity.updateTypingBanner();
                }
            }
            
            @Override
            public final void onChildRemoved(final DataSnapshot dataSnapshot) {
                if (dataSnapshot == null) {
                    return;
                }
                final User user = new User();
                user.bindHashMap((HashMap<String, Object>)dataSnapshot.getValue());
                // Removal goes by id only, so the other fields in the snapshot do not need to
                // match.
                TypingValueListener.this.activity.typingUsers.remove(user.id);
                TypingValueListener.this.activity.updateTypingBanner();
            }
        };
        this.activity.typingRef.addChildEventListener(this.activity.typingChildListener);
    }
}
