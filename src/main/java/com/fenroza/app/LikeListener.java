/*
 * Receives one like-state change, passed as a boxed Boolean.
 */
package com.fenroza.app;

public interface LikeListener {
    void onLike(Boolean isLiked);
}
