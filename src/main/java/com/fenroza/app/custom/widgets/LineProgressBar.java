/*
 * Draws a flat horizontal bar: a background rectangle over the whole view, with a progress
 * rectangle from the left edge whose width is progress / maxProgress of the view width.
 * setProgress accepts only values from minProgress to maxProgress and triggers a redraw only when
 * the value changes.
 */
package com.fenroza.app.custom.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineProgressBar extends View {

    //背景色
    private int backgroundColor = Color.TRANSPARENT;
    //进度颜色
    private int progressColor = Color.parseColor("#00b7d8");
    //最小进度
    private int minProgress = 1;
    //最大进度
    private int maxProgress = 100;
    //当前进度
    private int progress = minProgress;

    private Paint backgroundPaint = new Paint();
    private Paint progressPaint;

    /**
     * The colors are applied once here. The default background paint is transparent, so only the
     * progress rectangle is visible.
     */
    public LineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setStyle(Paint.Style.FILL);

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // The int progress times the float width gives a float, so no integer truncation occurs.
        // Example: progress 25 on a 400-pixel view gives 100.
        float progressWidth = progress * viewWidth / maxProgress;

        // Drawn after super.draw, so both rectangles cover the view's own background. The progress
        // rectangle is painted over the background rectangle.
        canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);
        canvas.drawRect(0, 0, progressWidth, viewHeight, progressPaint);

    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Out-of-range values are ignored, not clamped. 0 is rejected because the minimum is 1,
        // and an unchanged value skips the redraw.
        if (progress < minProgress || progress > maxProgress || progress == this.progress)
            return;

        this.progress = progress;
        this.invalidate();
    }
}
