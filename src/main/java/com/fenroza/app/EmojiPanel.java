/*
 * Builds one emoji grid page: it inflates a grid layout, attaches a footer view to the grid by
 * hand, then fills the grid with an EmojiconAdapter over the given emojis or a default set. A
 * tapped cell reports through OnEmojiSelectedListener, which forwards the emoji first to the
 * owner's emojiListener and then to the recents callback.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.fenroza.app.custom.emoji.Emojicon;
import com.fenroza.app.custom.widgets.GridViewWithHeaderAndFooter;
import com.makefriends.status.video.R;

import java.util.Arrays;

public class EmojiPanel {

    KeyboardHelper owner;
    public View rootView;
    Emojicon[] emojis;
    GridViewWithHeaderAndFooter gridView;
    View footerView;
    EmojiSelectionListener recentsCallback;

    public EmojiPanel(Context context, Emojicon[] emojis, EmojiSelectionListener recentsCallback, KeyboardHelper owner) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.owner = owner;
        rootView = inflater.inflate(R.layout.emoji_grid, null);

        this.recentsCallback = recentsCallback;
        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.emoji_gridView);
        footerView = LayoutInflater.from(context).inflate(R.layout.emoji_keboard_footer_view, null);
        // Adds the footer view to the grid
        GridViewWithHeaderAndFooter listView = gridView;
        View view = footerView;
        ListAdapter adapter = listView.getAdapter();
        // Mirrors the grid's footer guard: if an adapter that is not a HeaderViewGridAdapter is
        // already set, this throws IllegalStateException.
        if (adapter != null && !(adapter instanceof GridViewWithHeaderAndFooter.HeaderViewGridAdapter)) {
            throw new IllegalStateException("Cannot add header view to grid -- setAdapter has already been called.");
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        GridViewWithHeaderAndFooter.FixedViewInfo fh = new GridViewWithHeaderAndFooter.FixedViewInfo((byte) 0);
        FrameLayout frame = listView.new FullWidthFixedViewFrame(listView.getContext());
        // The footer was inflated without a parent, so its layout params are usually null, and
        // then the footer and its frame keep their default sizes.
        if (layoutParams != null) {
            view.setLayoutParams(new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height));
            frame.setLayoutParams(new AbsListView.LayoutParams(layoutParams.width, layoutParams.height));
        }
        frame.addView(view);
        fh.view = view;
        fh.viewContainer = frame;
        fh.data = null;
        fh.isSelectable = true;

        // The footer is recorded in footerViewInfos, and if a wrapping adapter already exists, its
        // observers are told of the change.
        listView.footerViewInfos.add(fh);
        if (adapter != null) {
            ((GridViewWithHeaderAndFooter.HeaderViewGridAdapter) adapter).dataSetObservable.notifyChanged();
        }

        // A null array falls back to the shared EmojiLists.SMILEYS. Any other array is copied into
        // a new one, so later edits by the caller do not reach the grid.
        if (emojis == null) {
            this.emojis = EmojiLists.SMILEYS;
        } else {
            this.emojis = Arrays.asList(emojis).toArray(new Emojicon[emojis.length]);
        }
        EmojiconAdapter adapter1 = new EmojiconAdapter(rootView.getContext(), this.emojis);
        adapter1.listener = new OnEmojiSelectedListener() {

            @Override
            public final void onEmojiSelected(Emojicon emoji) {
                // Both receivers are null-checked, but owner is not, so a panel built with a null
                // owner throws on the first tap.
                if (EmojiPanel.this.owner.emojiListener != null)
                    EmojiPanel.this.owner.emojiListener.onEmojiSelected(emoji);
                if (EmojiPanel.this.recentsCallback != null)
                    EmojiPanel.this.recentsCallback.onEmojiSelected(rootView.getContext(), emoji);
            }
        };
        gridView.setAdapter(adapter1);
    }

    public interface OnEmojiSelectedListener {
        void onEmojiSelected(Emojicon emoji);
    }
}
