/*
 * Stand-in for com.devbrackets.android.exomedia.listener.OnErrorListener (ExoMedia, served by no
 * registry): told when the video can't be played. The app's listener leaves the error unhandled,
 * which is the default here.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    default boolean onError(Exception e) {
        return false;
    }
}
