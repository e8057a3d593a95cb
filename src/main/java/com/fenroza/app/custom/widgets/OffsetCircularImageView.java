/*
 * An ImageView that does not draw its image; instead it paints a filled square, a circle shifted
 * down and right by an offset, and a short vertical divider. setupPaints builds the paints and the
 * radius; it runs on every size change and from the setters that alter colour or border width. The
 * initialized and pendingSetup flags hold back a setupPaints call made before the constructor has
 * set its defaults, and the constructor then runs it.
 */
package com.fenroza.app.custom.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.makefriends.status.video.R;

public class OffsetCircularImageView extends ImageView {
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
    private String fillColor;
    private Paint borderPaint, bgPaint, shadowPaint;
    private Paint dividerPaint = new Paint();
    /**
     * offset and borderInset are dp values turned into pixels with this density; at density 2, for
     * example, offset is 18 px.
     */
    float density = getContext().getResources().getDisplayMetrics().density;
    private float offset = 9f * density;
    private float borderInset = 9.2f * density;
    private float radius;
    private int borderWidth;
    private String shadowColor;
    private String rectColor;
    private boolean shadowEnabled;

    /**
     * If setupPaints runs while this is still false, it only sets pendingSetup and returns.
     */
    private boolean initialized;

    private boolean pendingSetup;

    public OffsetCircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OffsetCircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowPaint = new Paint();
        borderPaint = new Paint();
        fillColor = "#FFEAEAEA";
        shadowColor = "#FFB5B5B5";
        rectColor = "#F6F6F6";
        borderWidth = getResources().getDimensionPixelSize(R.dimen.circular_image_border_width);
        shadowEnabled = true;
        super.setScaleType(SCALE_TYPE);
        initialized = true;
        if (pendingSetup) {
            setupPaints();
            pendingSetup = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupPaints();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        // The integer halves are taken before the offset is added; a width of 101 gives 50 plus
        // offset.
        float cx = getWidth() / 2 + offset;
        float cy = getHeight() / 2 + offset;
        // A 50 dp square is drawn at the top-left corner whatever the view's size.
        canvas.drawRect(0, 0, 50 * density, 50 * density, bgPaint);
        // The circle is drawn smaller than radius by borderInset.
        canvas.drawCircle(cx, cy, radius - borderInset, borderPaint);
        canvas.drawLine(20 * density, cy - 9.25f * density, 20 * density, cy + 9.25f * density, dividerPaint);
    }

    private void setupPaints() {
        if (!initialized) {
            pendingSetup = true;
            return;
        }
        shadowPaint = new Paint();
        borderPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#eaeaea"));
        Resources res = getResources();
        bgPaint = new Paint();
        // Integer halves of each side less borderWidth, taking the smaller one. For 100 by 80 with
        // a border of 4, this is min(38, 48) = 38.
        radius = Math.min((getHeight() - borderWidth) / 2, (getWidth() - borderWidth) / 2);
        setBorderColor(Color.WHITE);
        shadowPaint.setAntiAlias(true);

        shadowPaint.setColor(res.getColor(R.color.card_shadow));
        shadowPaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.feed_card_elevation));

        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.parseColor(fillColor));

        // shadowEnabled is true from the constructor, so the square uses rectColor and the circle
        // gets a shadow. Otherwise the square takes the circle's fill colour.
        if (shadowEnabled) {
            bgPaint.setColor(Color.parseColor(rectColor));
            borderPaint.setShadowLayer(1, 1, -1, Color.parseColor(shadowColor));
        } else {
            bgPaint.setColor(Color.parseColor(fillColor));
        }
        invalidate();
    }

    public void setRectPaintColor(String rectPaintColor) {
        rectColor = rectPaintColor;
        setupPaints();
    }

    public void setBorderWidth(int borderWidth) {
        // Returns early for an unchanged width, skipping the paint rebuild and redraw.
        if (this.borderWidth == borderWidth) {
            return;
        }
        this.borderWidth = borderWidth;
        setupPaints();
    }

    public void setBorderColor(int borderColor) {
        // borderPaint can be null here only if this runs before the paints exist; the redraw is
        // still requested.
        if (borderPaint != null) {
            borderPaint.setColor(borderColor);
        }
        invalidate();
    }
}
