/*
 * Fills the three view fields of UserReactionsBottomSheetActivity by resource id from the source
 * view, each requested as its expected widget type, with the quoted label naming the field being
 * bound.
 */
package com.fenroza.app.features.meetups.reactions;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.fenroza.app.ViewFinder;
import com.makefriends.status.video.R;

public final class UserReactionsBottomSheetActivity_ViewBinding implements Unbinder {
    private UserReactionsBottomSheetActivity target;

    public UserReactionsBottomSheetActivity_ViewBinding(UserReactionsBottomSheetActivity target, View source) {
        this.target = target;

        target.topBar = ViewFinder.findRequiredViewAsType(source, R.id.activity_picker_top_bar, "field 'topBar'", FrameLayout.class);
        target.activitiesRecycler = ViewFinder.findRequiredViewAsType(source, R.id.activities_popup, "field 'activitiesRecycler'", RecyclerView.class);
        target.closeIcon = ViewFinder.findRequiredViewAsType(source, R.id.close_icon, "field 'closeIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Only the reference to the target is dropped; the view fields already assigned on it keep
        // their values.
        this.target = null;
    }
}
