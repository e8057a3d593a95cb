package com.fenroza.app;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that only dismisses the dialog and never calls onConfirm.
 */
public final class ConfirmAction$2 implements View.OnClickListener {
    final ConfirmAction confirmAction;
    final Dialog dialog;

    public ConfirmAction$2(ConfirmAction confirmAction, Dialog dialog) {
        this.confirmAction = confirmAction;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
