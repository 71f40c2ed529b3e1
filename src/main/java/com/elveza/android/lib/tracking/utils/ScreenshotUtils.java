/*
 * Renders the activity's decor view into an ARGB bitmap, writes it to the file as a JPEG at
 * quality 60 and reports success as a boolean.
 */
package com.elveza.android.lib.tracking.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A screenshot of a page, drawn from its decor view into a JPEG file.
 */
public class ScreenshotUtils {

    public static boolean capture(Activity activity, File file) {
        if (activity == null) {
            return false;
        }
        View view = activity.getWindow().getDecorView();
        // A view that is not yet laid out has zero size, and createBitmap would throw on it, so
        // the method returns false instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
        } catch (IOException e) {
            return false;
        } finally {
            // The bitmap is recycled on every path, including a failed write, so its pixel memory
            // is released right away.
            bitmap.recycle();
        }
    }
}
