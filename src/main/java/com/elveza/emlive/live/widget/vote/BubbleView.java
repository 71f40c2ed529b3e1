/*
 * Draws one circle that moves in a straight line from the start point to the end point over 800
 * ms. The points are set through the setters before start. start runs a 0-to-1 animator whose
 * updates store the progress and redraw, and onDraw places the circle by that fraction.
 */
package com.elveza.emlive.live.widget.vote;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A bubble that flies from a start point to an end point after a vote.
 */
public class BubbleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    /**
     * -1 means no flight is running, and onDraw draws nothing.
     */
    private float progress = -1;
    private ValueAnimator animator;

    public BubbleView(Context context) {
        super(context);
        paint.setColor(Color.rgb(0xe9, 0x1e, 0x63));
    }

    public void setStartX(float x) {
        startX = x;
    }

    public void setStartY(float y) {
        startY = y;
    }

    public void setEndX(float x) {
        endX = x;
    }

    public void setEndY(float y) {
        endY = y;
    }

    public void start() {
        // Cancelling any running animator first means only one flight drives progress.
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the new fraction and requests a redraw.
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
        progress = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At progress 0.5 the circle, with a 12 px radius, sits halfway between the points. At 1
        // the flight is over and nothing is drawn.
        if (progress >= 0 && progress < 1) {
            canvas.drawCircle(startX + (endX - startX) * progress, startY + (endY - startY) * progress, 12, paint);
        }
    }
}
