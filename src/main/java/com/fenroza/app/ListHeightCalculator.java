/*
 * Adds up the measured heights of every item that an AbsListView's adapter produces, and does the
 * measuring in an AsyncTask. getListHeight starts a new measurement and returns totalHeight at
 * once. That value comes from an earlier finished run, or is 0 before any run has finished.
 * measured becomes true once a run stores its sum.
 */
package com.fenroza.app;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;

import java.util.Dictionary;
import java.util.Hashtable;

public final class ListHeightCalculator {
    public View container;
    public AbsListView listView;
    public int minCount = 0;
    public int totalHeight = 0;
    public int maxCount = 0;
    public Dictionary<Integer, Integer> heightCache = new Hashtable<>();
    float density;
    public Boolean isEnabled;
    public int offset;

    public boolean measured = false;
    /** Sticky header scroll state (0 shown, 1 scrolled away, 2 coming back) and the lowest y reached. */
    public int state;
    public int minRawY;

    public ListHeightCalculator(View container, AbsListView listView, float density, Boolean isEnable) {
        this.container = container;
        this.listView = listView;
        this.density = density;
        this.isEnabled = isEnable;
        // density * 0 makes offset 0 for any density.
        this.offset = (int) (density * 0);
    }

    public final int getListHeight() {

        if (this.listView.getAdapter() == null) {
            return 0;
        }

        try {
            new MeasureTask().execute();
        } catch (Exception e) {
        }

        return this.totalHeight;
    }

    final class MeasureTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] params) {
            return measureItems();
        }

        private Void measureItems() {
            try {
                int count = listView.getAdapter().getCount();
                int height = 0;
                for (int i = 0; i < count; i++) {
                    View item;
                    try {
                        // Each view is built fresh with no convertView and measured with
                        // UNSPECIFIED specs, so its natural height counts whatever the list's own
                        // size is.
                        item = listView.getAdapter() != null ? listView.getAdapter().getView(i, null, listView) : null;
                        if (item == null) {
                            continue;
                        }
                    } catch (IndexOutOfBoundsException | NullPointerException e) {
                        // An index or null failure stops the loop, and the heights summed so far
                        // are still stored as the total.
                        break;
                    }
                    item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    height += item.getMeasuredHeight();
                }
                totalHeight = height;
                measured = true;
            } catch (Exception e) {
            }
            return null;
        }
    }
}
