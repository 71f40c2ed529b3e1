/*
 * Stand-in for the langke util library (not served here): a screenshot of the activity's window
 * (its views drawn into a bitmap; no screen-capture service is asked), handed to the callback
 * when the capture's result (request 996) comes back.
 */
package com.langke.android.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.view.View;

public final class ScreenshotUtil {

    public interface Callback {
        void onScreenshotCaptured(Bitmap result);

        void onScreenshotFailed(@NonNull Exception exception);
    }

    private static final ScreenshotUtil INSTANCE = new ScreenshotUtil();
    private Bitmap captured;

    public static ScreenshotUtil getInstance() {
        return INSTANCE;
    }

    public void startCapture(Activity activity) {
        View root = activity.getWindow().getDecorView();
        captured = null;
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            captured = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(captured));
        }
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW).setType("image/*"), 996);
    }

    public void handleResult(int requestCode, int resultCode, Intent data, Callback callback) {
        if (captured != null) {
            callback.onScreenshotCaptured(captured);
        } else {
            callback.onScreenshotFailed(new IllegalStateException("nothing to capture"));
        }
        captured = null;
    }
}
