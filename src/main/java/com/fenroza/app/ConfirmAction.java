package com.fenroza.app;

/**
 * Action run when the user confirms a dialog.
 */
public abstract class ConfirmAction {

    /**
     * Subclasses put the confirmed work here. ConfirmAction$1 calls it right after dismissing the
     * dialog.
     */
    public abstract void onConfirm();

}
