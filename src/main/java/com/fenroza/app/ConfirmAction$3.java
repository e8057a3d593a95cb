package com.fenroza.app;

import android.content.DialogInterface;

public final class ConfirmAction$3 implements DialogInterface.OnDismissListener {
    final ConfirmAction confirmAction;

    public ConfirmAction$3(ConfirmAction confirmAction) {
        this.confirmAction = confirmAction;
    }

    /**
     * Intentionally does nothing, so however the dialog is dismissed, no action follows.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
