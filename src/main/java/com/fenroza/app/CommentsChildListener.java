package com.fenroza.app;

import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;

import java.util.HashMap;

/**
 * Adds comments arriving from the realtime database to the list and counts them as new.
 */
final class CommentsChildListener implements ChildEventListener
{
    final PostDetailActivity activity;
    
    CommentsChildListener(final PostDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onChildAdded(final DataSnapshot dataSnapshot) {
        // skip one event while the flag is set and comments already exist
        if (this.activity.commentCount > 0 && this.activity.firstCommentsLoad) {
            // Toggling clears the flag, so only the next event is skipped.
            this.activity.firstCommentsLoad = !this.activity.firstCommentsLoad;
            return;
        }
        // Events that arrive before the first page has loaded are dropped.
        if (this.activity.commentsLoaded && dataSnapshot != null) {
            final HashMap hashMap = (HashMap)dataSnapshot.getValue();
            // Entries whose creator id is empty are ignored.
            if (hashMap != null && hashMap.get("created_by") instanceof HashMap && ((HashMap)hashMap.get("created_by")).get("id") != null && !AppPrefs.isEmpty(((HashMap)hashMap.get("created_by")).get("id").toString()) && this.activity.commentsAdapter != null) {
                try {
                    // With an empty list there is nothing to compare against, so the comment is
                    // added directly.
                    if (this.activity.commentsAdapter.getContentCount() == 0) {
                        this.activity.commentsAdapter.addPostFromMap((HashMap<String, Object>)hashMap);
                        ++this.activity.newCommentCount;
                        this.activity.showNewCommentsBanner();
                        return;
                    }
                    // ignore the comment if it is already the last one shown
                    if (this.activity.commentsAdapter.getItem(-1 + this.activity.commentsAdapter.getContentCount()).getAsJsonPrimitive("id").getAsString().equals(hashMap.get("id").toString())) {
                        return;
                    }
                    this.activity.commentsAdapter.addPostFromMap((HashMap<String, Object>)hashMap);
                    ++this.activity.newCommentCount;
                    this.activity.showNewCommentsBanner();
                }
                catch (Exception ex) {
                    // A malformed entry is logged and dropped instead of escaping the listener.
                    CrashlyticsCore.getInstance().logException(ex);
                }
            }
        }
    }
    
    @Override
    public final void onChildRemoved(final DataSnapshot dataSnapshot) {
    }
}
