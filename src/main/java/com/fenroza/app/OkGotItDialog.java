/*
 * An abstract message dialog with a header, body text, and an OK button, which cannot be
 * cancelled. The views are bound in the constructor, so the setters can be used before show. A
 * subclass supplies onOkClicked, which runs after the dismiss and only for OK. The cross button
 * only dismisses the dialog.
 */
package com.fenroza.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.makefriends.status.video.R;

public abstract class OkGotItDialog extends Dialog implements View.OnClickListener {

    public TextView headerView;
    public TextView textView;

    private Button okButton;
    private Context context;

    private ImageView crossButton;

    public OkGotItDialog(Context context) {
        super(context);
        this.context = context;
        // Not cancellable, so only the OK or cross button closes it.
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_okay_gotit);

        headerView = (TextView) findViewById(R.id.okay_gotit_header);
        textView = (TextView) findViewById(R.id.okay_gotit_text);
        okButton = (Button) findViewById(R.id.okay_gotit_ok);
        crossButton= (ImageView) findViewById(R.id.imageview_cross_icon);

        okButton.setOnClickListener(this);
        crossButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other view id is ignored.
        switch (v.getId()) {
            case R.id.okay_gotit_ok:
                dismiss();
                // The dialog is dismissed before the callback runs, so onOkClicked may open
                // another dialog without this one still showing.
                onOkClicked();
                break;
            case R.id.imageview_cross_icon:
                dismiss();
                break;
        }
    }



    public abstract void onOkClicked();

    public void setHeader(String header) {
        headerView.setText(header);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setButtonText(String text) {
        okButton.setText(text);
    }

    /**
     * Sets the header and text in one call and then shows the dialog. The button text is left
     * unchanged.
     */
    public void showMessage(String title, String subTitle) {
        headerView.setText(title);
        textView.setText(subTitle);

        show();
    }
}
