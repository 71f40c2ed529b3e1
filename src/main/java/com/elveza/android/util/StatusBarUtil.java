/*
 * Colours the status bar, or makes it see-through, for an Activity's window; both do nothing
 * before Lollipop. setColor paints a solid, optionally darkened colour. setTranslucentForView lays
 * content under the bar with a black tint of the given alpha and can push one view down by the
 * bar's height. The other public setters forward to one of these two.
 */
package com.elveza.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and translucency.
 */
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name. The result is 0 when the system defines
        // none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setColor(Activity activity, int color) {
        setColor(activity, color, 0);
    }

    /** The status bar in the colour, darkened by alpha (0..255). */
    public static void setColor(Activity activity, int color, int alpha) {
        // Window.setStatusBarColor exists only from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // With the translucent flag left on, the colour set below would not show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(darken(color, alpha));
    }

    public static void setStatusBarColor(Activity activity, int color) {
        setColor(activity, color, 0);
    }

    /** A transparent status bar, the content drawn below it (the view, when given, padded down). */
    public static void setStatusBarColor(Activity activity, int alpha, View offsetView) {
        setTranslucentForView(activity, alpha, offsetView);
    }

    public static void setStatusBar(Activity activity, int alpha, View offsetView) {
        setTranslucentForView(activity, alpha, offsetView);
    }

    public static void setTranslucentForView(Activity activity, int alpha, View offsetView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // These flags let content start at the very top of the screen, behind the status bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Alpha 0 gives a fully clear bar and 255 a solid black one.
        window.setStatusBarColor(Color.argb(alpha, 0, 0, 0));
        if (offsetView != null) {
            // The bar's height is added to the existing top padding, so each call on the same view
            // adds it again.
            offsetView.setPadding(offsetView.getPaddingLeft(), offsetView.getPaddingTop() + getStatusBarHeight(activity),
                    offsetView.getPaddingRight(), offsetView.getPaddingBottom());
        }
    }

    private static int darken(int color, int alpha) {
        // Alpha 0 returns the colour untouched, including its own alpha byte.
        if (alpha == 0) {
            return color;
        }
        // Each channel is scaled by 1 - alpha/255. Alpha 51 gives 0.8, so red 200 becomes 160.
        // Color.rgb makes the result fully opaque.
        float a = 1 - alpha / 255f;
        return Color.rgb((int) (Color.red(color) * a), (int) (Color.green(color) * a), (int) (Color.blue(color) * a));
    }
}
