/*
 * Fragment pager adapter whose subclasses tell whether the page at a position may be selected.
 */
package com.fenroza.app;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;
public abstract class SelectableAdapter extends FragmentPagerAdapter {
    public SelectableAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract boolean isItemSelectable(int position);

}
