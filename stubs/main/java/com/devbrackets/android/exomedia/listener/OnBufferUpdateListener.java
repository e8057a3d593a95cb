/* Stand-in for com.devbrackets.android.exomedia.listener.OnBufferUpdateListener (ExoMedia, served by no registry): told how much of the video is buffered. */
package com.devbrackets.android.exomedia.listener;

public interface OnBufferUpdateListener {
    void onBufferingUpdate(int percent);
}
