/*
 * Computes scroll animations. startScroll records a start point, offsets and a given duration.
 * fling derives the duration and end point from a velocity using log-based deceleration formulas,
 * then clamps the end point into its bounds. Both methods only set the public fields that describe
 * the animation and its start time. Static setup fills a 101-entry spline table and fixes the
 * normalizer so that splinePosition(1) equals 1.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class SplineScroller {
    public static final float[] SPLINE_POSITION;
    /**
     * About 2.7305, from ln 0.75 / ln 0.9. fling's exponents use this value and this value minus
     * 1.
     */
    private static float DECELERATION_RATE = (float) (Math.log(0.75) / Math.log(0.9));
    private static float SPLINE_INFLEXION = 800.0f;
    private static float START_TENSION = 0.4f;
    private static float END_TENSION = 1.0f - SplineScroller.START_TENSION;
    private static float splineScale;
    private static float splineNormalizer;

    static {
        SPLINE_POSITION = new float[101];
        float lower = 0.0f;
        // lower is not reset between entries. Because alpha only grows, the matching parameter
        // also only grows, so the search can keep the previous lower bound.
        for (int i = 0; i <= 100; ++i) {
            float alpha = i / 100.0f;
            float upper = 1.0f;
            float coefficient;
            float cube;
            // Binary search for the spline parameter whose position matches alpha
            while (true) {
                float middle = (upper - lower) / 2.0f + lower;
                float remainder = 1.0f - middle;
                coefficient = 3.0f * middle * remainder;
                cube = middle * middle * middle;
                float currentPosition = (remainder * START_TENSION + END_TENSION * middle) * coefficient + cube;
                if (Math.abs(currentPosition - alpha) < 1.0E-5) {
                    break;
                }
                if (currentPosition > alpha) {
                    upper = middle;
                } else {
                    lower = middle;
                }
            }
            // The stored value drops the tension terms used in the search and keeps 3t(1 - t) + t³
            // at the parameter t that was found.
            SplineScroller.SPLINE_POSITION[i] = coefficient + cube;
        }
        SplineScroller.SPLINE_POSITION[100] = 1.0f;
    }

    static {
        SplineScroller.splineScale = 8.0f;
        // The normalizer must be 1 while splinePosition(1) is computed, so that the raw value,
        // about 0.99943 at scaled 8, is what gets measured. Its reciprocal then makes
        // splinePosition(1) return 1.
        SplineScroller.splineNormalizer = 1.0f;
        SplineScroller.splineNormalizer = 1.0f / splinePosition(1.0f);
    }

    public float deltaX;
    public float deltaY;
    public boolean finished;
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    public int startX;
    public int startY;
    public int mode;
    public int overX;
    public int overY;
    public int finalX;
    public int finalY;
    public int duration;
    public long startTime;
    public float durationReciprocal;
    public Interpolator interpolator;
    private float deceleration;
    private float initialVelocity;
    private final float physicalCoeff;
    private boolean useFlywheel;


    public SplineScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, (byte) 0);
    }

    public SplineScroller(Context context, Interpolator interpolator, byte b) {
        this.finished = true;
        this.interpolator = interpolator;
        this.physicalCoeff = context.getResources().getDisplayMetrics().density * 160.0f;
        this.deceleration = this.physicalCoeff * 386.0878f * ViewConfiguration.getScrollFriction();
        this.useFlywheel = true;
    }

    private float getCurrentVelocity() {
        // Slows down linearly from the fling's start velocity; the elapsed milliseconds are cast
        // to int before the multiply.
        return this.initialVelocity - this.deceleration * (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime) / 2000.0f;
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        this.mode = 0;
        this.finished = false;
        this.duration = duration;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        this.finalX = startX + dx;
        this.finalY = startY + dy;
        this.deltaX = dx;
        this.deltaY = dy;
        this.durationReciprocal = 1.0f / this.duration;
    }

    public final void fling(int startY, int velocityX, int velocityY) {
        if (this.useFlywheel && !this.finished) {
            final float currentVelocity = this.getCurrentVelocity();
            final float distanceX = this.finalX - this.startX;
            final float distanceY = this.finalY - this.startY;
            final float distance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
            final float oldVelocityX = distanceX / distance * currentVelocity;
            final float oldVelocityY = distanceY / distance * currentVelocity;
            // Velocities combine only when the old x velocity is zero and both y velocities have
            // the same sign; velocityX then becomes 0. If the old scroll covered no distance, the
            // ratios are NaN, the test fails, and the new velocity is used as it is.
            if (Math.signum(0.0f) == Math.signum(oldVelocityX) && Math.signum((float) velocityY) == Math.signum(oldVelocityY)) {
                velocityX = (int) (oldVelocityX + 0.0f);
                velocityY = (int) (velocityY + oldVelocityY);
            }
        }
        this.mode = 1;
        this.finished = false;
        final float velocity = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
        this.initialVelocity = velocity;
        final double log = Math.log(START_TENSION * velocity / SplineScroller.SPLINE_INFLEXION);
        // Example: velocity 4000 gives log = ln 2, so the duration is exp(0.6931 / 1.7305) * 1000
        // ≈ 1492 ms. Below, totalDistance ≈ 800 * exp(1.5779 * 0.6931) ≈ 2388.
        this.duration = (int) (Math.exp(log / (SplineScroller.DECELERATION_RATE - 1.0)) * 1000.0);
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = 0;
        this.startY = startY;
        // At velocity 0 the log is negative infinity, so duration and totalDistance both come out
        // 0. The coefficients default to 1, so the end point is the start point, clamped.
        final float coeffX = (velocity == 0.0f) ? 1.0f : velocityX / velocity;
        final float coeffY = (velocity != 0.0f) ? velocityY / velocity : 1.0f;
        final int totalDistance = (int) (SplineScroller.SPLINE_INFLEXION * Math.exp(SplineScroller.DECELERATION_RATE / (SplineScroller.DECELERATION_RATE - 1.0) * log));
        // These bounds pin x to 0, so finalX is always 0; y is only kept at or above 0.
        this.minX = 0;
        this.maxX = 0;
        this.minY = 0;
        this.maxY = Integer.MAX_VALUE;
        this.finalX = this.startX + Math.round(totalDistance * coeffX);
        this.finalX = Math.min(this.finalX, this.maxX);
        this.finalX = Math.max(this.finalX, this.minX);
        this.finalY = this.startY + Math.round(totalDistance * coeffY);
        this.finalY = Math.min(this.finalY, this.maxY);
        this.finalY = Math.max(this.finalY, this.minY);
    }

    public static float splinePosition(float input) {
        final float scaled = input * SplineScroller.splineScale;
        float position;
        if (scaled < 1.0f) {
            position = scaled - (1.0f - (float) Math.exp(-scaled));
        } else {
            position = 0.36787945f + (1.0f - (float) Math.exp(1.0f - scaled)) * 0.63212055f;
        }
        return position * SplineScroller.splineNormalizer;
    }
}
