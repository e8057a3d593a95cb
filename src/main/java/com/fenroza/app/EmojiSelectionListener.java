/*
 * Callback for an emoji being chosen, passed along with a Context.
 */
package com.fenroza.app;

import android.content.Context;

import com.fenroza.app.custom.emoji.Emojicon;

public interface EmojiSelectionListener {

    void onEmojiSelected(final Context context, final Emojicon emojicon);

}
