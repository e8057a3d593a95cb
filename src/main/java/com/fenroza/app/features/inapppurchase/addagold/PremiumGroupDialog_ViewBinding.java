/*
 * Connects PremiumGroupDialog's view fields to the views of the dialog's layout. The constructor
 * finds each view by id in the source view and stores it, cast to the declared class, in the
 * dialog's field. unbind clears the stored target and then each bound field. A second unbind call
 * throws.
 */
package com.fenroza.app.features.inapppurchase.addagold;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenroza.app.ViewFinder;
import com.makefriends.status.video.R;

public class PremiumGroupDialog_ViewBinding implements Unbinder {
    /**
     * Holds the dialog until unbind; null means the bindings were already cleared.
     */
    private PremiumGroupDialog target;

    public PremiumGroupDialog_ViewBinding(PremiumGroupDialog target, View source) {
        this.target = target;

        // Every id and class here must match the dialog_paid_group layout and the dialog's field
        // types.
        target.linearLayoutContainer = ViewFinder.findRequiredViewAsType(source, R.id.container, "field 'linearLayoutContainer'", LinearLayout.class);
        target.textViewMeetupTitle = ViewFinder.findRequiredViewAsType(source, R.id.textview_meetup_title, "field 'textViewMeetupTitle'", TextView.class);
        target.textViewMeetupDescription = ViewFinder.findRequiredViewAsType(source, R.id.textview_meetup_description, "field 'textViewMeetupDescription'", TextView.class);
        target.textViewNumUserGoing = ViewFinder.findRequiredViewAsType(source, R.id.textview_num_user, "field 'textViewNumUserGoing'", TextView.class);
        target.textViewJoinButton = ViewFinder.findRequiredViewAsType(source, R.id.textview_join_button, "field 'textViewJoinButton'", TextView.class);
        // This id uses the capitalised "textView_total_users", unlike the other ids here.
        target.textViewTotalUsers = ViewFinder.findRequiredViewAsType(source, R.id.textView_total_users, "field 'textViewTotalUsers'", TextView.class);
        target.overlappingQueueLayout = ViewFinder.findRequiredViewAsType(source, R.id.overlapping_queue_layout, "field 'overlappingQueueLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PremiumGroupDialog target = this.target;
        // Only the first unbind proceeds; later calls throw IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, MeetupUsersCallback or any other code that uses these fields would see null.
        target.linearLayoutContainer = null;
        target.textViewMeetupTitle = null;
        target.textViewMeetupDescription = null;
        target.textViewNumUserGoing = null;
        target.textViewJoinButton = null;
        target.textViewTotalUsers = null;
        target.overlappingQueueLayout = null;
    }
}
