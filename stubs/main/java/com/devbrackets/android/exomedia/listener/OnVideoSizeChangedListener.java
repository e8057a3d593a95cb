/* Stand-in for com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener (ExoMedia, served by no registry): told the video's size once it is known. */
package com.devbrackets.android.exomedia.listener;

public interface OnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
