/*
 * Adapts an array or list of Emojicon objects to grid cells: getView reuses or creates an
 * EmojiconItemView, stores the cell's position in it and shows that item's emoji text. Each cell
 * is its own click listener and, when tapped, passes the item at its stored position to the
 * adapter's listener field.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.fenroza.app.custom.emoji.Emojicon;
import com.fenroza.app.custom.emoji.EmojiconTextView;
import com.makefriends.status.video.R;

import java.util.List;

public final class EmojiconAdapter
        extends ArrayAdapter<Emojicon> {

    public EmojiconAdapter(Context context, Emojicon[] data) {
        super(context, R.layout.emoji_item, data);
    }

    public EmojiconAdapter(Context context, List<Emojicon> data) {
        super(context, R.layout.emoji_item, data);
    }

    EmojiPanel.OnEmojiSelectedListener listener;

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final EmojiconItemView emoji;

        // A recycled view is cast to EmojiconItemView, so the grid must hand back only views this
        // adapter created.
        if (convertView != null) {
            emoji = (EmojiconItemView) convertView;
        } else {
            emoji = new EmojiconItemView(getContext());
        }

        // The position is rewritten on every bind, so a recycled cell reports the item it now
        // shows, not the one it first showed.
        emoji.position = position;
        emoji.emojiText.setText(getItem(position).emoji);
        return emoji;
    }

    final class EmojiconItemView extends FrameLayout implements View.OnClickListener {

        EmojiconTextView emojiText;
        int position = 0;

        public EmojiconItemView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.emoji_item, this);
            emojiText = (EmojiconTextView) findViewById(R.id.emoji_icon);
            setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // The listener is read at tap time, so it must be set before the first tap, or this
            // throws NullPointerException.
            listener.onEmojiSelected(getItem(position));
        }
    }
}
