/*
 * Pairs an abstract confirm callback with click listeners that close a given Dialog. The confirm
 * listener runs the callback after dismissing, and the cancel listener only dismisses.
 */
package com.fenroza.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Action run when the user confirms a dialog.
 */
public abstract class ConfirmAction {

    /**
     * Subclasses put the confirmed work here. ConfirmPopupListener calls it right after dismissing
     * the dialog.
     */
    public abstract void onConfirm();

    /**
     * Both fields are set once by the constructor and never checked. A null dialog or action
     * throws NullPointerException when the view is clicked, not at construction.
     */
    public static final class ConfirmPopupListener implements View.OnClickListener {
        final ConfirmAction confirmAction;
        final Dialog dialog;

        public ConfirmPopupListener(ConfirmAction confirmAction, Dialog dialog) {
            this.confirmAction = confirmAction;
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View view) {
            // Dismissing first means onConfirm runs with the dialog already closing, so it can
            // open another dialog or start other work.
            dialog.dismiss();
            confirmAction.onConfirm();
        }
    }

    /**
     * Closes the dialog without running any action.
     */
    public static final class ConfirmPopupCancelListener implements View.OnClickListener {
        final ConfirmAction confirmAction;
        final Dialog dialog;

        public ConfirmPopupCancelListener(ConfirmAction confirmAction, Dialog dialog) {
            this.confirmAction = confirmAction;
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View view) {
            dialog.dismiss();
        }
    }

    public static final class PopupDissmissListener implements DialogInterface.OnDismissListener {
        final ConfirmAction confirmAction;

        public PopupDissmissListener(ConfirmAction confirmAction) {
            this.confirmAction = confirmAction;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
        }
    }
}
