package com.elveza.android.gubainfo.ui.refresh;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.LinearInterpolator;

/**
 * A picture that turns about its centre: by the pull's progress while a refresh is pulled
 * ({@link #setRotate}), then round and round while it runs ({@link #startRotating}).
 */
public class RotateBitmapDrawable extends BitmapDrawable {

    private float degrees;
    private ValueAnimator animator;

    public RotateBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /** The turn for a pull's progress (1: a full turn). */
    public void setRotate(float progress) {
        if (animator == null || !animator.isRunning()) {
            degrees = (progress * 360f) % 360f;
            invalidateSelf();
        }
    }

    public void startRotating() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 360f);
            animator.setDuration(800);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    degrees = (Float) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
        }
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    public void stopRotating() {
        if (animator != null) {
            animator.cancel();
        }
        degrees = 0;
        invalidateSelf();
    }

    public boolean isRotating() {
        return animator != null && animator.isRunning();
    }

    /** Stops and lets go of the animation (when the screen closes). */
    public void clearAnimator() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        canvas.rotate(degrees, bounds.exactCenterX(), bounds.exactCenterY());
        super.draw(canvas);
        canvas.restore();
    }
}
