/*
 * Fills the three TextView fields of ContactConfirmationDialog from the dialog's view tree when
 * ButterKnife.bind(this) runs in the dialog's constructor, pairing each field with its view id.
 */
package com.fenroza.app.features.referral;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenroza.app.ViewFinder;
import com.makefriends.status.video.R;

public class ContactConfirmationDialog_ViewBinding implements Unbinder {
  private ContactConfirmationDialog target;

  public ContactConfirmationDialog_ViewBinding(ContactConfirmationDialog target, View source) {
    this.target = target;

    target.buttonCancel = ViewFinder.findRequiredViewAsType(source, R.id.button_cancel, "field 'buttonCancel'", TextView.class);
    target.buttonOk = ViewFinder.findRequiredViewAsType(source, R.id.button_ok, "field 'buttonOk'", TextView.class);
    target.textViewPhoneNumber = ViewFinder.findRequiredViewAsType(source, R.id.textview_phone_number, "field 'textViewPhoneNumber'", TextView.class);
  }

  @Override
  public void unbind() {
    // Only the target reference is cleared; the fields assigned in the constructor keep their
    // views.
    this.target = null;
  }
}
