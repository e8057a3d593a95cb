/*
 * Card view with a header, a description and an action button, colored by one of four schemes. The
 * constructor inflates a fixed layout into itself, finds its parts, hides the extra footer and
 * applies BLUE. setColorScheme then repaints the card, the bottom strip, the button fill and the
 * button text together. Text setters take either a string or a resource id, and the click listener
 * is set on the action button alone.
 */
package com.fenroza.app.common.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.makefriends.status.video.R;

public class InviteCardView extends FrameLayout {

    private View cardLayout;
    private View bottomLayout;
    private TextView headerText;
    private TextView descriptionText;
    private TextView actionText;
    private View extraFooter;
    /**
     * Starts as NONE so the constructor's BLUE call is not skipped by the same-scheme check.
     */
    private ColorScheme colorScheme = ColorScheme.NONE;

    public InviteCardView(Context context) {
        this(context, null);
    }

    public InviteCardView(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflatedView = inflater.inflate(R.layout.cardview_invite_card, this);

        cardLayout = inflatedView.findViewById(R.id.invite_card_layout);
        bottomLayout = inflatedView.findViewById(R.id.bottom_layout);
        headerText = (TextView) inflatedView.findViewById(R.id.invite_card_header);
        descriptionText = (TextView) inflatedView.findViewById(R.id.invite_card_description);
        actionText = (TextView) inflatedView.findViewById(R.id.invite_card_action);
        extraFooter = inflatedView.findViewById(R.id.extra_footer_height_hack);
        // Header and button text are shown upper-cased whatever the setters pass in.
        headerText.setAllCaps(true);
        actionText.setAllCaps(true);

        extraFooter.setVisibility(GONE);

        setColorScheme(ColorScheme.BLUE);
    }

    public void setColorScheme(ColorScheme scheme) {
        // Re-applying the current scheme does nothing and NONE is ignored, so the card keeps its
        // last colors; after construction the current scheme can never become NONE.
        if (colorScheme == scheme || scheme == ColorScheme.NONE) {
            return;
        }

        colorScheme = scheme;

        Resources r = getResources();
        // The zero defaults would only last for a scheme without a case below; every value except
        // NONE has one.
        int background = 0, bottom = 0, accent = 0, textColor = 0;

        switch (colorScheme) {
            case BLUE:
                background = r.getColor(R.color.invite_card_blue);
                bottom = r.getColor(R.color.invite_card_blue_shade_dark);
                accent = r.getColor(R.color.invite_card_button_1);
                textColor = r.getColor(R.color.invite_card_text_color);
                break;
            case RED:
                background = r.getColor(R.color.invite_card_red);
                bottom = r.getColor(R.color.invite_card_red_shade_dark);
                accent = r.getColor(R.color.invite_card_button_2);
                textColor = r.getColor(R.color.invite_card_text_color);
                break;
            case GRAY:
                background = r.getColor(R.color.invite_card_gray);
                bottom = r.getColor(R.color.invite_card_gray_shade_dark);
                accent = r.getColor(R.color.invite_card_button_3);
                // GRAY alone uses the secondary text color.
                textColor = r.getColor(R.color.invite_card_text_color_sec);
                break;
            case YELLOW:
                background = r.getColor(R.color.invite_card_yellow);
                bottom = r.getColor(R.color.invite_card_yellow_shade_dark);
                accent = r.getColor(R.color.invite_card_button_4);
                textColor = r.getColor(R.color.invite_card_text_color);
                break;
        }

        // The button background must be a GradientDrawable; mutate gives this view its own copy so
        // the new fill does not reach other views sharing that drawable.
        cardLayout.setBackgroundColor(background);
        bottomLayout.setBackgroundColor(bottom);
        ((GradientDrawable)actionText.getBackground().mutate()).setColor(accent);
        actionText.setTextColor(textColor);
    }

    /**
     * Clicks are caught on the action button only, not on the whole card.
     */
    public void setActionClickListener(View.OnClickListener listener) {
        actionText.setOnClickListener(listener);
    }

    public void setHeaderText(String text) {
        headerText.setText(text);
    }

    public void setActionText(String text) {
        actionText.setText(text);
    }

    public void setDescriptionText(String text) {
        descriptionText.setText(text);
    }

    public void setHeaderText(int id) {
        headerText.setText(id);
    }

    public void setActionText(int id) {
        actionText.setText(id);
    }

    public void setDescriptionText(int id) {
        descriptionText.setText(id);
    }

    /**
     * The footer starts hidden; these two toggle it without touching the rest of the card.
     */
    public final void showExtraFooter() {
        extraFooter.setVisibility(VISIBLE);
    }

    public final void hideExtraFooter() {
        extraFooter.setVisibility(GONE);
    }

    public enum ColorScheme {
        BLUE, GRAY, RED, YELLOW, NONE
    }
}
