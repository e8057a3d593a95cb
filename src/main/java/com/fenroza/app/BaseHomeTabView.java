/*
 * Base for tab views that can only live inside a HomeTabScreenActivity. The constructor checks the
 * context, inflates the subclass layout into this frame, and then posts setupViews to run later.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;

public abstract class BaseHomeTabView extends FrameLayout {
    public HomeTabScreenActivity activity;
    protected boolean isLoaded;

    protected abstract int getLayoutId();

    protected abstract void setupViews(View view);

    public BaseHomeTabView(Context context) {
        super(context);

        // A null context also fails this instanceof check and throws.
        if (!(context instanceof HomeTabScreenActivity)) {
            throw new IllegalArgumentException("Tab view can not be used other than TabBarActiviy context");
        }
        this.activity = ((HomeTabScreenActivity) context);
        isLoaded = false;
        final View rootView = LayoutInflater.from(context).inflate(getLayoutId(), this);
        // Posting delays setupViews until construction has finished. A direct call here would run
        // before the subclass field initializers.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                setupViews(rootView);
            }
        });
    }
}
