/*
 * Paints the ImageView's drawable as a circle inside a stroked border ring, with an optional
 * shadow under the ring and a progress arc drawn over it. The setters store values and invalidate,
 * and onDraw works out every radius from the padded size on each pass. toBitmap turns the drawable
 * into a bitmap, which is painted through a scaled BitmapShader. onDraw draws the border first,
 * then the picture, then the arc on top of the border.
 */
package com.fenroza.app.custom.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round picture with a border, an optional shadow, and an arc along the border that shows a
 * fraction (a match percentage) set with setCircumferenceParameters.
 */
public class CircularImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final RectF arcBounds = new RectF();
    private int borderWidth;
    private int shadowRadius;
    private int shadowColor = Color.BLACK;
    private float circumferenceFraction;

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.parseColor("#00B7D8"));
        // Paint shadow layers on shapes need software rendering, so the view uses a software layer
        // to keep the border shadow visible.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        invalidate();
    }

    /** Radius in pixels of the shadow under the circle; 0 draws none. */
    public void setShadowLayer(int radius) {
        shadowRadius = radius;
        invalidate();
    }

    /** Part of the border drawn as an arc, from 0 to 1 (values above 1 are read as percents). */
    public void setCircumferenceParameters(float fraction) {
        // Values above 1 are treated as percents: 75 becomes 0.75, 1 stays 1, and negatives become
        // 0. onDraw also caps the sweep at a full circle.
        circumferenceFraction = fraction > 1f ? fraction / 100f : Math.max(0f, fraction);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The shadow radius is taken off the outer edge so the shadow stays inside the view.
        // Example: 100x100 with no padding, shadow 4 and border 6 gives outer 46 and inner 40.
        float outer = Math.min(width, height) / 2f - shadowRadius;
        float inner = outer - borderWidth;

        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            if (shadowRadius > 0) {
                borderPaint.setShadowLayer(shadowRadius, 0, shadowRadius / 2f, shadowColor);
            }
            // A stroke is centred on its path, so a radius of outer minus half the border fills
            // the ring from inner to outer (40 to 46 in the example).
            canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
        }
        Bitmap bitmap = toBitmap(drawable);
        if (bitmap != null && inner > 0) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The bitmap is scaled so its shorter side spans the circle's diameter (centre-crop).
            // Example: a 200x100 bitmap with inner 40 gives max(0.4, 0.8) = 0.8, or 160x80, and
            // the translate then centres it on (cx, cy).
            float scale = Math.max(2 * inner / bitmap.getWidth(), 2 * inner / bitmap.getHeight());
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, inner, bitmapPaint);
        }
        if (circumferenceFraction > 0 && borderWidth > 0) {
            float r = outer - borderWidth / 2f;
            arcPaint.setStrokeWidth(borderWidth);
            arcBounds.set(cx - r, cy - r, cx + r, cy + r);
            // The arc starts at -90 degrees (the top) and sweeps clockwise, so a fraction of 0.25
            // draws a quarter of the ring. It uses the border's radius and width, so it covers the
            // border.
            canvas.drawArc(arcBounds, -90, 360 * Math.min(1f, circumferenceFraction), false, arcPaint);
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so the rendered bitmap is at least 1x1
        // pixel.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
