/*
 * Builds an emoji panel whose grid is filled from the shared recent-emoji list and passes each
 * tapped emoji on to the owner's emoji listener, if one is set. The constructor also detaches the
 * inherited footer view from the header/footer grid: first from its wrapping adapter's footer
 * list, then from the grid's own footer list. onEmojiSelected records the emoji as most recent in
 * that same shared list and refreshes the grid's adapter.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.fenroza.app.custom.emoji.Emojicon;
import com.fenroza.app.custom.widgets.GridViewWithHeaderAndFooter;
import com.makefriends.status.video.R;

public final class EmojiPopupView extends EmojiPanel implements EmojiSelectionListener {
    EmojiconAdapter emojiAdapter;

    public EmojiPopupView(Context context, KeyboardHelper keyboardHelper) {
        super(context, null, null, keyboardHelper);
        // The adapter gets the same singleton that onEmojiSelected later adds to before it
        // refreshes this adapter.
        final RecentEmojis recentEmojis = RecentEmojis.getInstance(rootView.getContext());
        emojiAdapter = new EmojiconAdapter(rootView.getContext(), recentEmojis);
        emojiAdapter.listener = new OnEmojiSelectedListener() {
            @Override
            public void onEmojiSelected(final Emojicon emojicon) {
                // When no listener is attached the tap is dropped; recents are not updated on this
                // path.
                if (owner.emojiListener != null) owner.emojiListener.onEmojiSelected(emojicon);
            }
        };

        GridView emojiGridView = (GridView) rootView.findViewById(R.id.emoji_gridView);
        emojiGridView.setAdapter(emojiAdapter);

        // Detach the footer view from the grid and from its wrapping adapter.
        GridViewWithHeaderAndFooter gridView = this.gridView;
        View footer = this.footerView;
        // Detaching runs only when the grid has at least one registered footer.
        if(gridView.footerViewInfos.size() > 0)
        {
            ListAdapter adapter = gridView.getAdapter();
            if(adapter != null)
            {
                // This cast assumes the grid's adapter is the header/footer wrapper.
                GridViewWithHeaderAndFooter.HeaderViewGridAdapter headerFooterAdapter = (GridViewWithHeaderAndFooter.HeaderViewGridAdapter) adapter;
                for (int i = 0; i < headerFooterAdapter.footers.size(); i++) {
                    if (headerFooterAdapter.footers.get(i).view == footer) {
                        headerFooterAdapter.footers.remove(i);
                        // allEmpty is recomputed because removing this footer may leave no headers
                        // or footers at all.
                        headerFooterAdapter.allEmpty = GridViewWithHeaderAndFooter.HeaderViewGridAdapter.isEmpty(headerFooterAdapter.headers) && GridViewWithHeaderAndFooter.HeaderViewGridAdapter.isEmpty(headerFooterAdapter.footers);
                        headerFooterAdapter.dataSetObservable.notifyChanged();
                        // Only the first entry holding this footer view is removed.
                        break;
                    }
                }
            }

            GridViewWithHeaderAndFooter.removeFromList(footer, gridView.footerViewInfos);
        }
    }

    @Override
    public final void onEmojiSelected(final Context context, final Emojicon emojicon) {
        RecentEmojis.getInstance(context).addRecent(emojicon);
        // Refreshing makes the grid show the reordered recents.
        if (emojiAdapter != null) {
            emojiAdapter.notifyDataSetChanged();
        }
    }
}
