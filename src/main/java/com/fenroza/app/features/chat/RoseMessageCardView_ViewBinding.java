/*
 * Binds the five child views of a rose message card onto fields of the target view by resource id,
 * each looked up through ViewFinder with its expected widget class, and clears those fields again
 * on unbind. Binding happens in the constructor, so unbind only has something to clear after it
 * has run.
 */
package com.fenroza.app.features.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenroza.app.ViewFinder;
import com.makefriends.status.video.R;

public class RoseMessageCardView_ViewBinding implements Unbinder {

    /**
     * Holds the view whose fields were filled, until unbind releases it.
     */
    private RoseMessageCardView target;

    public RoseMessageCardView_ViewBinding(RoseMessageCardView target, View source) {
        this.target = target;

        target.imageViewRoses = ViewFinder.findRequiredViewAsType(source, R.id.imageview_roses, "field 'imageViewRoses'", ImageView.class);
        target.textViewMessage = ViewFinder.findRequiredViewAsType(source, R.id.textview_message, "field 'textViewMessage'", TextView.class);
        target.sayThanksButton = ViewFinder.findRequiredViewAsType(source, R.id.textview_say_thanks, "field 'sayThanksButton'", TextView.class);
        target.sendRoseButton = ViewFinder.findRequiredViewAsType(source, R.id.linearlayout_direct_chat, "field 'sendRoseButton'", LinearLayout.class);
        target.buttonContainer = ViewFinder.findRequiredViewAsType(source, R.id.linearlayout_button_container, "field 'buttonContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // Nulling the stored target before clearing means a second unbind call sees null and does
        // nothing.
        RoseMessageCardView target = this.target;
        this.target = null;
        if (target != null) {
            target.imageViewRoses = null;
            target.textViewMessage = null;
            target.sayThanksButton = null;
            target.sendRoseButton = null;
            target.buttonContainer = null;
        }
    }

}
