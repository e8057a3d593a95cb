package com.fenroza.app;

import android.app.Dialog;
import android.view.View;

public final class ConfirmAction$1 implements View.OnClickListener {
    final ConfirmAction confirmAction;
    final Dialog dialog;

    public ConfirmAction$1(ConfirmAction confirmAction, Dialog dialog) {
        this.confirmAction = confirmAction;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is dismissed before onConfirm runs, so it is already gone even if onConfirm
        // throws.
        dialog.dismiss();
        confirmAction.onConfirm();
    }
}
