/*
 * A RecyclerView view holder that only keeps its item view as rootView.
 */
package com.fenroza.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class GenericViewHolder extends RecyclerView.ViewHolder {
    View rootView;

    public GenericViewHolder(View view) {
        super(view);
        rootView = view;
    }
}
