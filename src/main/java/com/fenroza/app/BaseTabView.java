/*
 * Base for tab content views hosted by the home tab screen activity: the constructor stores that
 * activity in host, inflates the subclass layout into this frame and posts onViewCreated so it
 * runs after construction. The other hooks are empty defaults for subclasses, and onDetach clears
 * host.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fenroza.app.features.hometabscreens.HomeTabItemView;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;

public abstract class BaseTabView extends FrameLayout {

    public HomeTabScreenActivity host;
    /** The footer tab this view is shown for. */
    private HomeTabItemView.TabType tab;

    public void setTab(HomeTabItemView.TabType tab) {
        this.tab = tab;
    }

    public HomeTabItemView.TabType getTab() {
        return tab;
    }
    protected boolean adRequested;

    protected abstract int getLayoutId();

    protected abstract void onViewCreated(View view);

    public void onDataUpdate(AuthPassEvent postListUpdates) {
    }

    public void onShown() {
    }

    public void onHidden() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onScrollToTop() {

    }

    public void onDetach() {
        host = null;
    }

    public BaseTabView(Context context) {
        super(context);
        // Any other context throws IllegalArgumentException before inflation. getLayoutId is
        // called from this superclass constructor, so it must not rely on subclass fields, which
        // are not yet initialized.
        if (context instanceof HomeTabScreenActivity) {
            host = (HomeTabScreenActivity) context;
        } else {
            throw new IllegalArgumentException("Tab view can not be used other than TabBarActiviy context");
        }
        adRequested = false;
        final View view = LayoutInflater.from(context).inflate(getLayoutId(), this);
        view.post(new Runnable() {
            public final void run() {
                onViewCreated(view);
            }
        });
    }
}
