/*
 * Wraps a subclass's content items in one RecyclerView adapter, with any number of header views
 * before them and footer views after them. Adapter positions run headers first, then
 * getContentCount() content items, then footers. Every position method translates between these
 * ranges, and content positions reach the subclass with the header count already subtracted.
 * Headers and footers share two negative view types, and each is shown inside a FrameLayout
 * holder; the view itself moves into whichever holder binds it. The add and remove methods ignore
 * duplicates and missing views, and they send the matching insert or remove notification.
 */
package com.fenroza.app;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both markers are negative, so they differ from the default content type 0. A
     * getContentItemViewType override must not return -111 or -222.
     */
    private static final int ITEM_TYPE_HEADER = -111;
    private static final int ITEM_TYPE_FOOTER = -222;
    final String tag = "RecyclerViewWithHeaderAndFooterAdapter";
    List<View> headers = new ArrayList<>();
    List<View> footers = new ArrayList<>();
    private boolean isVertical = true;    // orientation

    public abstract int getContentCount();

    protected abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    public final synchronized void addHeader(View header) {
        if (!headers.contains(header)) {
            headers.add(header);
            notifyItemInserted(headers.size() - 1);
        }
    }

    /**
     * Both branches leave the view at index 0 and notify position 0; the else branch covers the
     * empty list.
     */
    public final synchronized void addHeaderToFront(View header) {
        if (!headers.contains(header)) {
            if (headers.size() > 0) {
                headers.add(0, header);
                notifyItemInserted(0);
            } else {
                headers.add(header);
                notifyItemInserted(headers.size() - 1);
            }
        }
    }

    public final synchronized void removeHeader(View header) {
        if (headers.contains(header)) {
            // Notifies before removing, because indexOf needs the view still in the list. The view
            // is also detached from its holder so that it can be added again later.
            notifyItemRemoved(headers.indexOf(header));
            headers.remove(header);
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
        }
    }

    public final synchronized void addFooter(View footer) {
        if (!footers.contains(footer)) {
            footers.add(footer);
            // The new footer takes the last position: with 2 headers, 5 items and now 1 footer,
            // that is 2 + 5 + 1 - 1 = 7.
            notifyItemInserted(headers.size() + getContentCount() + footers.size() - 1);
        }
    }

    public final synchronized void removeFooter(View footer) {
        if (footer == null) {
            return;
        }
        if (footers.contains(footer)) {
            notifyItemRemoved(headers.size() + getContentCount() + footers.indexOf(footer));
            footers.remove(footer);
            if (footer.getParent() != null) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER||viewType == ITEM_TYPE_FOOTER) {
            FrameLayout container = new FrameLayout(parent.getContext());
            // isVertical keeps its initial value of true, so containers fill the width and wrap
            // their height.
            if (this.isVertical) {
                container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL));
            } else {
                container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER_VERTICAL));
            }
            return new HeaderFooterViewHolder(container);
        } else {
            return onCreateContentViewHolder(parent, viewType);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < this.headers.size()) {
            View header = this.headers.get(position);
            attachToHolder((HeaderFooterViewHolder) holder, header);
        } else if (position >= this.headers.size() + getContentCount()) {
            View footer = this.footers.get(position - getContentCount() - this.headers.size());
            attachToHolder((HeaderFooterViewHolder) holder, footer);
        } else {
            int i = position - this.headers.size();
            onBindContentViewHolder(holder, i);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        if (position < this.headers.size()) {
            return ITEM_TYPE_HEADER;
        }
        if (position >= this.headers.size() + getContentCount()) {
            return ITEM_TYPE_FOOTER;
        }
        return getContentItemViewType(position - this.headers.size());
    }

    @Override
    public final int getItemCount() {
        return headers.size() + getContentCount() + footers.size();
    }

    protected int getContentItemViewType(int position) {
        return 0;
    }

    private static void attachToHolder(HeaderFooterViewHolder holder, View header) {
        // A view still in another holder (one of an adapter this one replaced, or a recycled one)
        // moves to the holder bound now.
        if ((header != null) && (header.getParent() != holder.container)) {
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            // Makes the header or footer fill its container, replacing any layout params it had.
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.container.removeAllViews();
            holder.container.addView(header);
        }
    }

    public final int getFooterCount() {
        return footers.size();
    }

    public final int getHeaderCount() {
        return headers.size();
    }



    static final class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout container;

        public HeaderFooterViewHolder(View container) {
            super(container);
            this.container = ((FrameLayout) container);
        }
    }
}
