/*
 * Closes the given dialog when clicked and does nothing else; it serves as the delete dialog's No
 * button.
 */
package com.fenroza.app;

import android.app.Dialog;
import android.view.View;

final class DeleteDialogCancelListener implements View.OnClickListener {
    final Dialog dialog;

    DeleteDialogCancelListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
