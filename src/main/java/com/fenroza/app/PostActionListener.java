/*
 * Callbacks a post list's host receives when posts, comments, likes or list data change.
 */
package com.fenroza.app;

public interface PostActionListener {

	void onPostDeleted(String id);

	void onCommentAdded(String id, String cmtPID);

	void onCommentRemoved(String id, int position);

	void onLikeChanged(boolean isRemove);

	void onDataChanged();
}
