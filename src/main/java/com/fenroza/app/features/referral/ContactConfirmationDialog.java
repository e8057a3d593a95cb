/*
 * Shows a phone number in a modal dialog with no title bar and reports confirmation through
 * ConfirmationListener. The owner sets textViewPhoneNumber's text and confirmListener directly on
 * these package-private fields after construction and before show. Cancel dismisses the dialog,
 * but OK only calls the listener, so closing the dialog after a confirmation is up to the
 * listener's owner.
 */
package com.fenroza.app.features.referral;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenroza.app.TypefaceHelper;
import com.makefriends.status.video.R;

public class ContactConfirmationDialog extends Dialog {

    interface ConfirmationListener{
        void onConfirm();
    }

    @BindView(R.id.button_cancel)
    TextView buttonCancel;
    @BindView(R.id.button_ok)
    TextView buttonOk;
    @BindView(R.id.textview_phone_number)
    TextView textViewPhoneNumber;

    ConfirmationListener confirmListener;

    public ContactConfirmationDialog(Context context) {
        super(context, R.style.CustomDialogTheme2);
        // requestWindowFeature has to run before setContentView, because the platform rejects
        // window features requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_contact_confirmation);
        ButterKnife.bind(this);
        TypefaceHelper.applyFont(getContext(), textViewPhoneNumber, "LATO_BOLD");
        buttonCancel.setOnClickListener(v -> onCancelClicked(v));
        buttonOk.setOnClickListener(v -> onOkClicked(v));
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    private void onOkClicked(View view) {
        if (confirmListener != null) confirmListener.onConfirm();
    }
}
