/*
 * Shows an intro popup explaining thanks, likes and posts, with each keyword in bold through
 * TextFormatter.fromHtml. The title is made bold on top of its current typeface, and the OK button
 * only dismisses the dialog.
 */
package com.fenroza.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.makefriends.status.video.R;

public final class ThanksLikesIntroDialog extends Dialog {
    public ThanksLikesIntroDialog(Context context) {
        super(context);

        // All views are set up in the constructor, so the dialog is ready as soon as the object
        // exists, before show is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.thanks_likes_views_intro_popup);

        TextView title = findViewById(com.facebook.R.id.title);
        // Keeps the title's current font family and adds bold, rather than loading a font asset.
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        TextView thanksText = findViewById(R.id.textview_thanks_desc);
        TextView likesText = findViewById(R.id.textview_likes_desc);
        TextView postsText = findViewById(R.id.textview_posts_desc);
        thanksText.setText(TextFormatter.fromHtml("Earn <b>thanks</b> by giving useful answers to questions."));
        likesText.setText(TextFormatter.fromHtml("Share anything you love and post interesting comments to get <b>likes</b>."));
        postsText.setText(TextFormatter.fromHtml(" Create interesting <b>posts</b> to get discovered by like-minded people."));

        findViewById(R.id.ok_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });
    }
}
