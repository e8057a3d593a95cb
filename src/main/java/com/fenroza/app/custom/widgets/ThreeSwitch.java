/*
 * Draws a three-segment switch to the right of the button's own text: a track, a thumb over the
 * selected third, and three centered labels, with the selected label in its own color. Labels,
 * sizes, colors and drawables come from styled attributes. The label layouts are built lazily in
 * onMeasure or rebuilt by the setters. onMeasure derives switchWidth and switchHeight, which
 * onDraw and onTouchEvent both split into thirds, so measuring has to happen before drawing or
 * touch handling. A touch-down on a different third selects it, redraws, and calls the click
 * listener stored in setOnClickListener.
 */
package com.fenroza.app.custom.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.facebook.R;

public class ThreeSwitch extends CompoundButton {

    /**
     * Values compared against switchState; 0, 1 and 2 map to the left, center and right thirds.
     */
    public static int STATE_LEFT = 0;
    public static int STATE_CENTER = 1;
    public static int STATE_RIGHT = 2;
    /**
     * Used to turn 2dp into pixels for the height reduction and the thumb inset.
     */
    float density = getResources().getDisplayMetrics().density;
    /**
     * Built by makeLayout on first measure, or replaced by the matching setter.
     */
    private Layout leftLayout;
    private Layout rightLayout;
    private Layout centerLayout;
    private CharSequence textLeft;
    private CharSequence textRight;
    private CharSequence textCenter;

    private int minWidth;
    private int minHeight;
    /**
     * Set in onMeasure; every position in onDraw and onTouchEvent derives from it.
     */
    private int switchWidth;
    private int switchHeight;
    private int textMargin;
    private int thumbPadding;
    private int selectedTextColor;
    private int unselectedTextColor;
    /**
     * Read from the styled attribute, defaulting to the center.
     */
    private int switchState;



    private Drawable trackDrawable;
    private Drawable thumbDrawable;

    public ThreeSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.switchStyle);
    }

    public ThreeSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Anti-aliasing on the shared paint, which draws both the labels and the button text.
        getPaint().setAntiAlias(true);

        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.Switch, defStyle, 0);
        // Indices into R.styleable.Switch must match that array's order.
        // Defaults are raw pixels used when an attribute is absent.
        textLeft = a.getText(11);
        textRight = a.getText(12);
        textCenter = a.getText(10);
        minWidth = a.getDimensionPixelSize(4, 250);
        minHeight = a.getDimensionPixelSize(3, 100);
        unselectedTextColor = a.getColor(2, Color.WHITE);
        selectedTextColor = a.getColor(1, Color.WHITE);
        trackDrawable = a.getDrawable(0);
        thumbDrawable = a.getDrawable(8);
        textMargin = a.getDimensionPixelSize(5, 32);
        thumbPadding = a.getDimensionPixelSize(6, 20);
        switchState = a.getInt(9, STATE_CENTER);
        // The TypedArray has to be recycled once all attributes are read.
        a.recycle();

        // All three labels are needed, because onMeasure builds a layout from each.
        if (textLeft == null || textRight == null || textCenter == null) {
            throw new IllegalStateException(
                    "Either textLeft or textRight is null. Please them via the attributes with "
                            + "the same name in the layout");
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (leftLayout == null) leftLayout = makeLayout(textLeft);
        if (rightLayout == null) rightLayout = makeLayout(textRight);
        if (centerLayout == null) centerLayout = makeLayout(textCenter);


        // Each third must hold the widest label plus thumb padding on both sides. With widest
        // label 80, no padding and thumbPadding 20, that is 240 + 120 = 360; the 250 minimum then
        // leaves 360.
        int localSwitchWidth =
                (Math.max(Math.max(leftLayout.getWidth(), rightLayout.getWidth()),centerLayout.getWidth())*3) + getPaddingLeft() + getPaddingRight() + thumbPadding * 6;
        int localMinWidth = minWidth;
        switchWidth = Math.max(localMinWidth, localSwitchWidth);

        // 2dp in pixels, e.g. 4 at density 2; the same amount insets the thumb in onDraw.
        int switchDifference = (int) (density*2);
        int localSwitchHeight =
                Math.max(trackDrawable.getIntrinsicHeight(), thumbDrawable.getIntrinsicHeight());
        // With minHeight 100, 60px drawables and density 2, the height is 100 - 4 = 96.
        switchHeight = Math.max(minHeight, localSwitchHeight) - switchDifference;


        // Any button text adds its width plus textMargin. The incoming specs are not consulted, so
        // the view takes exactly this size.
        int measureWidth = switchWidth;
        if (getText() != null) {
            measureWidth += makeLayout(getText()).getWidth() + textMargin;
        }
        int measureHeight = switchHeight;
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Disable being able to hold on the switch and move it around
                if (isEnabled()) {
                    // Horizontal position measured from the left edge of the drawn switch.
                    float x = event.getX() - (getWidth() - getPaddingRight() - switchWidth);

                    // A tap on the third already selected does nothing. Thirds use integer
                    // division: width 360 gives left up to 120, center above 120 up to 240, right
                    // above 240.
                    if (getSwitchState() == STATE_LEFT && x <= switchWidth/3){
                        return false;
                    }

                    else if (getSwitchState() == STATE_CENTER && x > switchWidth/3 && x <= switchWidth/3*2){
                        return false;
                    }

                    else if (getSwitchState() == STATE_RIGHT && x > switchWidth/3*2){
                        return false;
                    }

                    else {
                        // Haptic feedback only when the selection actually changes.
                        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                        // Set new switchState and notify
                        if (x <= switchWidth/3){
                            setSwitchState(STATE_LEFT);
                        }
                        else if (x > switchWidth/3 && x <= switchWidth/3*2){
                            setSwitchState(STATE_CENTER);
                        }
                        else if (x > switchWidth/3*2){
                            setSwitchState(STATE_RIGHT);
                        }

                        // setSwitchState only stores the value, so the redraw is requested here.
                        invalidate();

                        // The listener is called directly because ACTION_DOWN returns false, so
                        // this view gets no later events and the default click on release never
                        // runs.
                        if (clickListener != null) {
                            clickListener.onClick(this);
                        }
                    }
                }
                // Every down returns false, whether enabled or not.
                return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Reserves the switch width, plus the margin when there is text, so the button text lays out
     * to the left of the switch.
     */
    @Override public int getCompoundPaddingRight() {
        int padding = super.getCompoundPaddingRight() + switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            padding += textMargin;
        }
        return padding;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The switch is anchored to the right edge, inside the right padding.
        int switchRight = getWidth() - getPaddingRight();
        int switchLeft = switchRight - switchWidth;


        // The track spans from 0 to switchHeight; top padding is not applied.
        trackDrawable.setBounds(switchLeft, 0, switchRight, switchHeight);
        trackDrawable.draw(canvas);

        // The thumb is inset by 2dp on every side within its third.
        int switchDifference = (int) (density*2);
        if (getSwitchState() == STATE_LEFT) {
            thumbDrawable.setBounds(switchLeft + switchDifference,
                    0 + switchDifference,
                    switchLeft + switchWidth/3 - switchDifference,
                    switchHeight - switchDifference);
        }
        else if (getSwitchState() == STATE_CENTER){
            thumbDrawable.setBounds(switchLeft + switchDifference + switchWidth/3,
                    0 + switchDifference,
                    switchLeft + switchWidth/3*2 - switchDifference,
                    switchHeight - switchDifference);
        }
        else if (getSwitchState() == STATE_RIGHT) {
            thumbDrawable.setBounds(switchLeft + switchDifference + switchWidth/3*2,
                    0 + switchDifference,
                    switchRight - switchDifference,
                    switchHeight - switchDifference);
        }

        thumbDrawable.draw(canvas);



        // Draw text
        canvas.save();
        // All three labels are centered vertically with the left layout's height; switchHeight 96
        // and height 40 give 28.
        int visibleTextTop = (switchHeight - leftLayout.getHeight()) / 2;
        int switchPart = switchWidth/3;


        // The layouts draw with the shared paint, so its color is set before each one. Each label
        // is centered in its third: a part of 120 and a label of 80 give an offset of 20.
        getPaint().setColor(getSwitchState() == STATE_LEFT ? selectedTextColor : unselectedTextColor);
        canvas.translate(
                (switchLeft + 0 * switchPart) + ((switchPart - leftLayout.getWidth()) / 2),
                visibleTextTop);
        leftLayout.draw(canvas);
        canvas.restore();

        canvas.save();
        getPaint().setColor(getSwitchState() == STATE_CENTER ? selectedTextColor : unselectedTextColor);
        canvas.translate(
                (switchLeft + 1 * switchPart) + ((switchPart - centerLayout.getWidth()) / 2),
                visibleTextTop);
        centerLayout.draw(canvas);
        canvas.restore();

        canvas.save();
        getPaint().setColor(getSwitchState() == STATE_RIGHT ? selectedTextColor : unselectedTextColor);
        canvas.translate(
                (switchLeft + 2 * switchPart) + ((switchPart - rightLayout.getWidth()) / 2),
                visibleTextTop);
        rightLayout.draw(canvas);

        canvas.restore();
    }

    @Override protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] myDrawableState = getDrawableState();
        // Set the state of the Drawable
        if (thumbDrawable != null) {
            // Only the thumb follows the view's drawable state; the track is left as is.
            thumbDrawable.setState(myDrawableState);
        }
        // Redraws so the new thumb state appears.
        invalidate();
    }

    /**
     * Kept so onTouchEvent can call the listener itself.
     */
    private View.OnClickListener clickListener;

    @Override public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        clickListener = l;
    }

    private Layout makeLayout(CharSequence text) {
        // The width is the text's desired width rounded up, so text without line breaks stays on
        // one line; spacing multiplier 1, no extra spacing, font padding included.
        return new StaticLayout(text, getPaint(), (int) Math.ceil(Layout.getDesiredWidth(text, getPaint())),
                Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
    }

    /**
     * Get the text for the left side
     *
     * @return the text
     */
    public CharSequence getTextLeft() {
        return textLeft;
    }

    /**
     * Set the text for the left side
     *
     * @param left The text, must not be null
     */
    public void setTextLeft(CharSequence left) {
        if (left == null) {
            throw new IllegalArgumentException("The text for the left side must not be null!");
        }
        this.textLeft = left;
        // Rebuilt at once and re-measured, since the label width drives switchWidth.
        leftLayout = makeLayout(textLeft);
        requestLayout();
    }

    /**
     * Get the text for the right side
     *
     * @return the text
     */
    public CharSequence getTextRight() {
        return textRight;
    }

    /**
     * Set the text for the right side
     *
     * @param right The text, must not be null
     */
    public void setTextRight(CharSequence right) {
        if (right == null) {
            throw new IllegalArgumentException("The text for the right side must not be null!");
        }
        this.textRight = right;
        // Same rebuild and re-measure as the left label.
        rightLayout = makeLayout(textRight);
        requestLayout();
    }

    /**
     * Get the text for the center
     *
     * @return the text
     */
    public CharSequence getTextCenter() {
        return textCenter;
    }

    /**
     * Set the text for the center
     *
     * @param center The text, must not be null
     */
    public void setTextCenter(CharSequence center) {
        if (center == null) {
            throw new IllegalArgumentException("The text for the left side must not be null!");
        }
        this.textCenter = center;
        // Same rebuild and re-measure as the left label.
        centerLayout = makeLayout(textCenter);
        requestLayout();
    }

    public int getSwitchState() {
        return switchState;
    }

    public void setSwitchState(int switchState) {
        // Stores the value only, with no redraw or listener call; callers other than onTouchEvent
        // need to call invalidate for the thumb to move.
        this.switchState = switchState;
    }
}
