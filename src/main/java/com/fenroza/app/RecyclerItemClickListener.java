/*
 * Touch interceptor that turns single taps on RecyclerView rows into onItemClick calls with the
 * row's adapter position. A GestureDetector reads the intercepted events and reports true only on
 * a single tap up. At that point the event is claimed, so the row's own views do not get it.
 */
package com.fenroza.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    GestureDetector gestureDetector;
    ItemClickListener listener;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, ItemClickListener listener) {
        this.listener = listener;

        gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    // Returning true here is what lets onInterceptTouchEvent fire the click; other
                    // events make the detector return false and pass through.
                    @Override
                    public final boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }

                    // Finds the row under a long press but sends no callback.
                    public final void onLongPress(MotionEvent e) {
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                        if (child != null && RecyclerItemClickListener.this.listener != null) {
                            int childPosition = recyclerView.getChildAdapterPosition(child);

                        }
                    }
                });
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());

        // The detector runs last in this condition, so events outside any row, or arriving while
        // no listener is set, never reach it.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(view.getChildAdapterPosition(childView));
            // Returning true claims the gesture, so later events go to onTouchEvent, which ignores
            // them.
            return true;
        }

        return false;
    }

    @Override
    public final void onTouchEvent(RecyclerView view, MotionEvent e) {

    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
