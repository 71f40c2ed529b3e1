/*
 * Stand-in for the langke util library (not served here): a short shake of a view after a tap.
 */
package com.langke.android.util.haitunutil;

import android.animation.ObjectAnimator;
import android.view.View;

public final class ViewAnimator {

    private ViewAnimator() {
    }

    public static void shake(View view, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0f, -10f, 10f, -5f, 5f, 0f);
        animator.setDuration(duration);
        animator.start();
    }
}
