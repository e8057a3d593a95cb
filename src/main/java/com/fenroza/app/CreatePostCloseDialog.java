/*
 * Abstract untitled, non-cancelable popup whose views are inflated in the constructor. A subclass
 * or caller can therefore fill the public header and body views right after construction. The okay
 * button dismisses the popup and then calls onOkay, while the cross icon only dismisses it.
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

public abstract class CreatePostCloseDialog extends Dialog implements View.OnClickListener {

    public TextView headerView;
    public TextView bodyView;
    public Button okayButton;
    public ImageView closeIcon;
    private Context context;

    /**
     * Setup happens in the constructor rather than onCreate, so the public view fields are
     * non-null as soon as the object exists. requestWindowFeature still comes before
     * setContentView.
     */
    public CreatePostCloseDialog(Context context) {
        super(context);
        this.context = context;
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_post_on_close_popup);
        headerView = (TextView) findViewById(R.id.okay_gotit_header);
        bodyView = (TextView) findViewById(R.id.okay_gotit_text);
        okayButton = (Button) findViewById(R.id.okay_gotit_ok);
        closeIcon = (ImageView) findViewById(R.id.imageview_cross_icon);
        okayButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    /**
     * Subclasses put the okay action here; it runs after dismiss.
     */
    public abstract void onOkay();

    @Override
    public void onClick(View view) {
        // Clicks are told apart by view id, and an id matching neither case does nothing.
        int id = view.getId();

        switch (id) {
            case R.id.okay_gotit_ok: {
                dismiss();
                onOkay();
                break;
            }
            case R.id.imageview_cross_icon: {
                dismiss();
                break;
            }
        }
    }
}
