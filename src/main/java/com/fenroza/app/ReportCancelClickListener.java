/*
 * Dismisses the report dialog when its cancel button is tapped; it sends no request and leaves the
 * comment list unchanged.
 */
package com.fenroza.app;

import android.app.Dialog;
import android.view.View;

final class ReportCancelClickListener implements View.OnClickListener {
    final CommentsAdapter adapter;
    final Dialog dialog;

    ReportCancelClickListener(CommentsAdapter adapter, Dialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
