/*
 * Keeps the selection as normalizedMax, a fraction between 0 and 1 of the distance from
 * absoluteMin to absoluteMax. setSelectedMaxValue converts a value into that fraction.
 * getSelectedMaxValue converts it back, rounding to the type of absoluteMin. onTouchEvent maps the
 * touch x onto the fraction, and onDraw draws a gray track, a filled part up to the thumb, and the
 * thumb itself. setRangeValues must come before setSelectedMaxValue, which reads both bounds;
 * touches are ignored until absoluteMin is set.
 */
package com.fenroza.app.custom.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar over a range of numbers whose thumb picks the selected maximum. The listener hears the
 * value when the thumb is let go, or while dragging with setNotifyWhileDragging(true). A set
 * touchDisabled ignores touches.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onValueChanged(T maxValue);
    }

    /**
     * Only Boolean.TRUE disables touch; null acts like FALSE because of the equals check.
     */
    public Boolean touchDisabled = Boolean.FALSE;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 10 dp in pixels; it also sets the line width (a third of it) and the view height (three
     * times it).
     */
    private final float thumbRadius;
    private T absoluteMin;
    private T absoluteMax;
    /**
     * Starts at 1, so the thumb begins at the right end of the track.
     */
    private double normalizedMax = 1d;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        linePaint.setStrokeWidth(thumbRadius / 3);
        thumbPaint.setColor(Color.parseColor("#00B7D8"));
    }

    /**
     * normalizedMax is left as it is, so the thumb keeps its position and its value moves with the
     * new range.
     */
    public void setRangeValues(T min, T max) {
        absoluteMin = min;
        absoluteMax = max;
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notify) {
        notifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setSelectedMaxValue(T value) {
        double range = absoluteMax.doubleValue() - absoluteMin.doubleValue();
        // Example: min 18, max 60, value 39 gives (39-18)/42 = 0.5; value 70 is clamped to 1. An
        // empty range gives 0 instead of dividing by zero.
        normalizedMax = range == 0 ? 0 : clamp((value.doubleValue() - absoluteMin.doubleValue()) / range);
        invalidate();
    }

    private T getSelectedMaxValue() {
        // Example: fraction 0.5 with min 18, max 60 gives 18+0.5*42 = 39.
        double value = absoluteMin.doubleValue() + normalizedMax * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
        return fromDouble(value);
    }

    @SuppressWarnings("unchecked")
    private T fromDouble(double value) {
        Number number;
        // Integer and Long round to the nearest value (38.6 becomes 39), Float narrows, and every
        // other type comes back as a Double.
        if (absoluteMin instanceof Integer) {
            number = (int) Math.round(value);
        } else if (absoluteMin instanceof Long) {
            number = Math.round(value);
        } else if (absoluteMin instanceof Float) {
            number = (float) value;
        } else {
            number = value;
        }
        return (T) number;
    }

    private static double clamp(double value) {
        return Math.max(0d, Math.min(1d, value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is fixed at three thumb radii; the width takes the spec size whatever its
        // mode.
        setMeasuredDimension(width, (int) (thumbRadius * 3));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || Boolean.TRUE.equals(touchDisabled) || absoluteMin == null) {
            return false;
        }
        // The thumb centre moves between thumbRadius and width-thumbRadius. Example: width 300,
        // radius 20, x 160 gives (160-20)/260, about 0.54. When the view is too narrow the old
        // fraction is kept.
        float usable = getWidth() - 2 * thumbRadius;
        if (usable > 0) {
            normalizedMax = clamp((event.getX() - thumbRadius) / usable);
        }
        invalidate();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Stops a scrolling parent from taking over the drag once it has begun here.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean released = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        // Every event moves the thumb, but the listener hears only up or cancel unless
        // notifyWhileDragging is set.
        if (listener != null && (released || notifyWhileDragging)) {
            listener.onValueChanged(getSelectedMaxValue());
        }
        // Returning true claims the gesture, so the moves and the up that follow come to this
        // view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float left = thumbRadius;
        float right = getWidth() - thumbRadius;
        // Reverses the touch mapping, so the thumb is drawn where the fraction puts it.
        float thumbX = (float) (left + normalizedMax * (right - left));
        linePaint.setColor(Color.LTGRAY);
        canvas.drawLine(left, cy, right, cy, linePaint);
        // The filled part takes the thumb's colour, or gray when the view is disabled.
        linePaint.setColor(isEnabled() ? thumbPaint.getColor() : Color.GRAY);
        canvas.drawLine(left, cy, thumbX, cy, linePaint);
        canvas.drawCircle(thumbX, cy, thumbRadius, thumbPaint);
    }
}
