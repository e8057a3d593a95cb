/*
 * Lays out a grid whose cell positions run through header rows, then adapter cells, then footer
 * rows. setAdapter wraps the adapter in HeaderViewGridAdapter when a fixed view is registered.
 * Both setAdapter and onMeasure copy the current column count into the wrapper, because every
 * position mapping divides by numColumns. A fixed view fills a whole row: its first cell returns
 * the info's viewContainer and the other cells return invisible placeholders. Fixed views must be
 * added before setAdapter, since empty lists pass the adapter through unwrapped.
 */
package com.fenroza.app.custom.widgets;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * GridView with full-width header and footer rows. Callers add a FixedViewInfo to
 * headerViewInfos or footerViewInfos before setAdapter, which then wraps the adapter in a
 * HeaderViewGridAdapter. Each fixed view takes one row: its first cell holds the view's
 * full-width frame and the other cells of the row stay empty.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * The wrapper receives these lists by reference, so later edits change its counts too. Callers
     * must set viewContainer on each info, because getView returns that container rather than
     * view.
     */
    public final ArrayList<FixedViewInfo> headerViewInfos = new ArrayList<>();
    public final ArrayList<FixedViewInfo> footerViewInfos = new ArrayList<>();

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!headerViewInfos.isEmpty() || !footerViewInfos.isEmpty()) {
            HeaderViewGridAdapter wrapper = new HeaderViewGridAdapter(headerViewInfos, footerViewInfos, adapter);
            // A column count below 1 is read as 1, so the divisions in the wrapper never divide by
            // zero.
            wrapper.numColumns = Math.max(1, getNumColumns());
            super.setAdapter(wrapper);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ListAdapter adapter = getAdapter();
        // The column count can change with the measured width, for example with auto-fit columns,
        // so the wrapper is refreshed after every measure.
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).numColumns = Math.max(1, getNumColumns());
        }
    }

    /** Removes the entry holding v; returns whether one was found. */
    public static boolean removeFromList(View v, ArrayList<FixedViewInfo> where) {
        // Compares by identity and removes only the first entry holding v.
        for (int i = 0; i < where.size(); i++) {
            if (where.get(i).view == v) {
                where.remove(i);
                return true;
            }
        }
        return false;
    }

    public static class FixedViewInfo {
        public View view;
        public ViewGroup viewContainer;
        public Object data;
        public boolean isSelectable;

        public FixedViewInfo() {
        }

        public FixedViewInfo(byte unused) {
        }
    }

    /** Frame that measures itself at the grid's full inner width. */
    public class FullWidthFixedViewFrame extends FrameLayout {

        public FullWidthFixedViewFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // This is the grid's width without its padding. Before the grid is measured it is 0 or
            // less, and the incoming spec is kept.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public static class HeaderViewGridAdapter implements WrapperListAdapter {
        public final DataSetObservable dataSetObservable = new DataSetObservable();
        public final ArrayList<FixedViewInfo> headers;
        public final ArrayList<FixedViewInfo> footers;
        public boolean allEmpty;
        final ListAdapter adapter;
        /**
         * Stays 1 until the grid sets it.
         */
        int numColumns = 1;

        public HeaderViewGridAdapter(ArrayList<FixedViewInfo> headers, ArrayList<FixedViewInfo> footers,
                ListAdapter adapter) {
            this.headers = headers;
            this.footers = footers;
            this.adapter = adapter;
            // Computed once here, so fixed views added to the lists afterwards don't change it.
            allEmpty = isEmpty(headers) && isEmpty(footers);
        }

        public static boolean isEmpty(ArrayList<FixedViewInfo> infos) {
            return infos == null || infos.isEmpty();
        }

        private int adapterCount() {
            return adapter == null ? 0 : adapter.getCount();
        }

        /** Adapter items padded up to a whole row. */
        private int adapterCells() {
            int count = adapterCount();
            // The last adapter row is padded only when there are footers, so footers start on a
            // fresh row. Example: 7 items in 3 columns give ceil(7/3) = 3 rows, or 9 cells;
            // without footers the count stays 7.
            return footers.isEmpty() ? count : ((count + numColumns - 1) / numColumns) * numColumns;
        }

        @Override
        public int getCount() {
            // Example: 1 header, 1 footer, 7 items and 3 columns give 2 * 3 + 9 = 15 cells.
            return (headers.size() + footers.size()) * numColumns + adapterCells();
        }

        /** The fixed view at this cell, or null for adapter cells. */
        private FixedViewInfo fixedAt(int position) {
            int headerCells = headers.size() * numColumns;
            if (position < headerCells) {
                // In that example, positions 0 to 2 map to header 0 and 3 to 11 are adapter cells.
                // Positions 12 to 14 map to footer 0, since footerStart is 3 + 9 = 12.
                return headers.get(position / numColumns);
            }
            int footerStart = headerCells + adapterCells();
            if (position >= footerStart) {
                return footers.get((position - footerStart) / numColumns);
            }
            return null;
        }

        private boolean isFirstCell(int position) {
            int headerCells = headers.size() * numColumns;
            // Finds the offset within the header or footer block; a cell is first when it starts a
            // row, like positions 0 and 12 in the example.
            int offset = position < headerCells ? position : position - headerCells - adapterCells();
            return offset % numColumns == 0;
        }

        @Override
        public boolean isEmpty() {
            // The grid reads as empty only when the adapter has no items and there were no fixed
            // views when the wrapper was built.
            return (adapter == null || adapter.isEmpty()) && allEmpty;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter == null || adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            FixedViewInfo info = fixedAt(position);
            if (info != null) {
                // Only a row's first cell can be clicked, and only when its info is selectable;
                // placeholder cells stay disabled.
                return isFirstCell(position) && info.isSelectable;
            }
            int inAdapter = position - headers.size() * numColumns;
            // Positions 10 and 11 in the example pad the last row, so they fall outside
            // adapterCount and are disabled.
            return inAdapter < adapterCount() && adapter.isEnabled(inAdapter);
        }

        @Override
        public Object getItem(int position) {
            FixedViewInfo info = fixedAt(position);
            if (info != null) {
                return isFirstCell(position) ? info.data : null;
            }
            int inAdapter = position - headers.size() * numColumns;
            return inAdapter < adapterCount() ? adapter.getItem(inAdapter) : null;
        }

        @Override
        public long getItemId(int position) {
            int inAdapter = position - headers.size() * numColumns;
            // Fixed and padding cells report -1 as their id.
            if (fixedAt(position) == null && inAdapter < adapterCount()) {
                return adapter.getItemId(inAdapter);
            }
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter != null && adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FixedViewInfo info = fixedAt(position);
            if (info != null) {
                if (isFirstCell(position)) {
                    return info.viewContainer;
                }
                // The placeholder copies the container's current height as its minimum so the row
                // keeps that height. The height is 0 before the container has been laid out.
                View empty = new View(parent.getContext());
                empty.setVisibility(View.INVISIBLE);
                empty.setMinimumHeight(info.viewContainer.getHeight());
                return empty;
            }
            int inAdapter = position - headers.size() * numColumns;
            if (inAdapter < adapterCount()) {
                return adapter.getView(inAdapter, convertView, parent);
            }
            View empty = new View(parent.getContext());
            empty.setVisibility(View.INVISIBLE);
            return empty;
        }

        @Override
        public int getItemViewType(int position) {
            int inAdapter = position - headers.size() * numColumns;
            if (fixedAt(position) == null && inAdapter < adapterCount()) {
                return adapter.getItemViewType(inAdapter);
            }
            // IGNORE keeps fixed and padding cells out of the grid's view recycling, so they are
            // not handed back as convertView to the wrapped adapter.
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public int getViewTypeCount() {
            return adapter == null ? 1 : adapter.getViewTypeCount();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Registering on both means changes in the wrapped adapter notify the grid directly.
            dataSetObservable.registerObserver(observer);
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            dataSetObservable.unregisterObserver(observer);
            if (adapter != null) {
                adapter.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }
    }
}
