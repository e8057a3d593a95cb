/*
 * Abstract selectable chip showing one suggestion's name, with separate backgrounds and text
 * colours for the chosen and unchosen states. bind copies the suggestion's follow state into the
 * chosen flag, and setIsChosen restyles the tile. A tap plays a short scale bounce and passes the
 * tile with its current chosen flag to onChosenChanged. The tile's own state changes only through
 * setIsChosen. The sizing setters convert dp to pixels using the display density.
 */
package com.fenroza.app;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.datamodel.SuggestionToMeet;
import com.makefriends.status.video.R;

public abstract class WhomToMeetTile extends FrameLayout implements View.OnClickListener {
    /**
     * Static, so every tile shares the value set by the last one constructed: 4 dp in pixels, for
     * example 8 px at density 2.
     */
    static float marginPx;
    private View root;
    private TextView nameView;
    private ImageView genderIconView;
    private View tileLayout;
    private boolean chosen = false;
    /**
     * Drawable ids that setColors can swap; updateColors reads these and the two text colours each
     * time chosen changes.
     */
    private int selectedBackground = R.drawable.whom_to_tile_bg_selected;
    private int unselectedBackground = R.drawable.whom_to_meet_tile_unselected;
    private int selectedTextColor = Color.parseColor("#4a434e");
    private int unselectedTextColor = Color.parseColor("#ccffffff");
    private boolean disabled = false;
    private int cardHeight;
    private SuggestionToMeet suggestion;

    public WhomToMeetTile(Context context) {
        super(context);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        marginPx = 4.0f * metrics.density;
        this.root = LayoutInflater.from(context).inflate(R.layout.cardview_whomtomeet_tile, this);
        this.tileLayout = this.root.findViewById(R.id.linearlayout_whom_to_meet_tile);
        this.nameView = (TextView) this.root.findViewById(R.id.textview_who_to_meet_tile_name);
        this.genderIconView = (ImageView) this.root.findViewById(R.id.imageView_women_icon);
        this.tileLayout.setOnClickListener(this);
        // Default height of 32 dp in pixels, used by setSpacing when setCardHeight was never
        // called.
        this.cardHeight = (int) (((float) 32) * getContext().getResources().getDisplayMetrics().density);
        updateColors();
    }

    public void onClick(View v) {
        float margin = marginPx;
        v.setPivotX((float) (v.getWidth() / 2));
        v.setPivotY((float) (v.getHeight() / 2));
        // Pop the tile up by the margin on each side, capped at 15%
        float scaleTarget = (float) Math.min(1.15, (v.getWidth() + margin * 2.0f) / v.getWidth());
        // Scales from 1 up to the peak, down to 0.9 and back to 1 over 250 ms, so the tile ends at
        // normal size.
        ValueAnimator va = ValueAnimator.ofFloat(1.0f, scaleTarget, 0.9f, 1.0f);
        va.setDuration(250);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator animation) {
                float scale = ((Float) animation.getAnimatedValue()).floatValue();
                v.setScaleX(scale);
                v.setScaleY(scale);
            }
        });
        va.start();
        // Called at once rather than when the animation ends, with chosen unchanged; the subclass
        // must call setIsChosen to change the state.
        onChosenChanged(this, this.chosen);
    }

    private void updateColors() {
        this.tileLayout.setBackgroundResource(this.chosen ? this.selectedBackground : this.unselectedBackground);
        this.nameView.setTextColor(this.chosen ? this.selectedTextColor : this.unselectedTextColor);
    }

    public final void bind(SuggestionToMeet suggestion) {
        this.suggestion = suggestion;
        this.nameView.setText(suggestion.name);
        setIsChosen(suggestion.isFollowing);
    }

    public boolean getIsChosen() {
        return this.chosen;
    }

    public void setIsChosen(boolean chosen) {
        this.chosen = chosen;
        updateColors();
    }

    public abstract void onChosenChanged(WhomToMeetTile whomToMeetTile, boolean chosen);

    public SuggestionToMeet getSuggestionToMeet() {
        return this.suggestion;
    }

    /**
     * Only the unselected background changes from its initial default; the selected one is set to
     * the same drawable it started with.
     */
    public final void setColors(int selectedTextColor, int unselectedTextColor) {
        this.selectedBackground = R.drawable.whom_to_tile_bg_selected;
        this.unselectedBackground = R.drawable.whome_to_meet_tile_bg_white;
        this.selectedTextColor = selectedTextColor;
        this.unselectedTextColor = unselectedTextColor;
        updateColors();
    }

    /**
     * Only the inner tile layout's clickability changes, so a disabled tile ignores taps and plays
     * no animation.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        if (this.disabled) {
            this.tileLayout.setClickable(false);
            this.tileLayout.setFocusable(false);
            return;
        }
        this.tileLayout.setClickable(true);
        this.tileLayout.setFocusable(true);
    }

    /**
     * Takes dp and stores pixels; it replaces the layout params, which drops any margins set
     * earlier by setSpacing.
     */
    public void setCardHeight(int cardHeight) {
        this.cardHeight = (int) (((float) cardHeight) * getContext().getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, this.cardHeight);
        this.tileLayout.setLayoutParams(params);
    }

    /**
     * TextView.setTextSize(float) uses scaled pixels, so the value is read as sp.
     */
    public void setTextSize(int sizeSp) {
        this.nameView.setTextSize((float) sizeSp);
    }

    public final void setGenderIconVisible(boolean visible) {
        if (visible) {
            this.genderIconView.setVisibility(View.VISIBLE);
        } else {
            this.genderIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes dp and uses the stored cardHeight, so call setCardHeight first to keep both the height
     * and the margins.
     */
    public void setSpacing(int sizeDp) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, this.cardHeight);
        int sizePx = (int) (((float) sizeDp) * getContext().getResources().getDisplayMetrics().density);
        params.setMargins(sizePx, sizePx, sizePx, sizePx);
        this.tileLayout.setLayoutParams(params);
    }
}
