/*
 * Fills InviteFragment's three view fields by looking up each id in source with
 * Utils.findRequiredViewAsType, and unbind() clears those fields along with its own fragment
 * reference.
 */
package com.fenroza.app.features.invite;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.makefriends.status.video.R;

public class InviteFragment_ViewBinding implements Unbinder {
    private InviteFragment fragment;

    public InviteFragment_ViewBinding(InviteFragment target, View source) {
        this.fragment = target;
        target.recyclerViewContacts = Utils.findRequiredViewAsType(source, R.id.recycleview_contacts, "field 'recyclerViewContacts'", RecyclerView.class);
        target.imageViewBackButton = Utils.findRequiredViewAsType(source, R.id.imageView_back, "field 'imageViewBackButton'", ImageView.class);
        target.textViewHeaderTitle = Utils.findRequiredViewAsType(source, R.id.textView_title, "field 'textViewHeaderTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        InviteFragment target = this.fragment;
        // The fragment reference is nulled on the first unbind, so later calls return here without
        // touching any fields.
        if (target == null) {
            return;
        }
        this.fragment = null;
        target.recyclerViewContacts = null;
        target.imageViewBackButton = null;
        target.textViewHeaderTitle = null;
    }
}
