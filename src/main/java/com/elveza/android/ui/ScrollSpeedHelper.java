package com.elveza.android.ui;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Gives a pager a scroller whose page changes last a fixed time.
 */
public class ScrollSpeedHelper {

    /**
     * Replaces the scroller that the pager class keeps in its field mScroller with one of the
     * given duration, in ms. A pager class without that field is left as it is.
     */
    public static void setScrollDuration(Context context, Class<?> pagerClass, Object pager, final int duration) {
        try {
            Field field = pagerClass.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(pager, new Scroller(context, new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }

                @Override
                public void startScroll(int startX, int startY, int dx, int dy) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (NoSuchFieldException | IllegalAccessException e) {
            android.util.Log.w("ScrollSpeedHelper", "no scroller in " + pagerClass.getName());
        }
    }
}
