/* Stand-in for com.devbrackets.android.exomedia.listener.OnPreparedListener (ExoMedia, served by no registry): told when the video is ready to play. */
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
