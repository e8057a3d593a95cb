/*
 * Card for one post visibility option: the constructor inflates its layout and looks up the card,
 * the location label and the selection dot, after which callers set the label text and mark the
 * card chosen or not.
 */
package com.fenroza.app.features.posts.create;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makefriends.status.video.R;

public class PostVisibilityCardView extends FrameLayout {

    private TextView locationText;
    private ImageView dotImage;
    private LinearLayout cardLayout;
    private boolean chosen = false;

    public PostVisibilityCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.cardview_post_visibility, this);

        cardLayout = (LinearLayout)findViewById(R.id.post_visibility_card);
        locationText = (TextView)findViewById(R.id.textview_visibility_location);
        dotImage = (ImageView)findViewById(R.id.imageview_selected_dot);
    }

    /**
     * Chosen cards show the pink dot and others a white circle; repeated calls are harmless since
     * each one only swaps the drawable.
     */
    public void setChosen(boolean chosenVal) {
        if (chosenVal) {
            dotImage.setImageResource(R.drawable.pink_dot);
        } else {
            dotImage.setImageResource(R.drawable.circle_14dp_white);
        }
        chosen = chosenVal;
    }

    public void setText(String text) {
        locationText.setText(text);
    }
}
