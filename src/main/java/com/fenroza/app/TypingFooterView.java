/*
 * A footer that shows a looping typing animation. It inflates the typing footer layout and starts
 * the frame animation as soon as the view is constructed.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.makefriends.status.video.R;

public final class TypingFooterView extends LinearLayout
{
    public TypingFooterView(Context context)
    {
        super(context);

        this.root = LayoutInflater.from(context).inflate(R.layout.cardview_chat_typing_footer, this);
        this.typingFrame = (ImageView) findViewById(R.id.imageview_typing_frame);

        // Lollipop and newer use the purple animation drawable, and older versions use
        // typing_fr_01. The cast below requires both resources to be AnimationDrawables, or it
        // throws a ClassCastException.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            this.typingFrame.setBackgroundResource(R.drawable.typing_frame_purple_animation);
        }

        else
        {
            this.typingFrame.setBackgroundResource(R.drawable.typing_fr_01);
        }

        AnimationDrawable frameAnimation = (AnimationDrawable) this.typingFrame.getBackground();
        // Started in the constructor, before the view is attached, and not stopped anywhere in
        // this class.
        frameAnimation.start();
    }

    ImageView typingFrame;
    View root;
}
