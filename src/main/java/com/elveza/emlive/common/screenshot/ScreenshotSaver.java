package com.elveza.emlive.common.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a screenshot of a live room as a PNG in the app's pictures folder, in the background, and
 * tells the callback where it went.
 */
public class ScreenshotSaver {

    public interface Callback {
        void onScreenshotSaved(String filePath);

        void onScreenshotNotSaved();
    }

    private final Activity activity;
    private String savedPath;
    private boolean released;

    public ScreenshotSaver(Activity activity) {
        this.activity = activity;
    }

    /** Saves the picture; the flags ask for a tip after saving and for the bitmap to be recycled. */
    public void save(final Bitmap bitmap, final Callback callback, boolean showTip, final boolean recycle) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(activity.getExternalFilesDir("Pictures"), "live_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    callback.onScreenshotSaved(file.getPath());
                } catch (IOException | RuntimeException e) {
                    callback.onScreenshotNotSaved();
                } finally {
                    if (recycle) {
                        bitmap.recycle();
                    }
                }
            }
        }, "screenshot-saver").start();
    }

    public void resume() {
        released = false;
    }

    public void release() {
        released = true;
    }

    public void setSavedPath(String path) {
        savedPath = path;
    }

    public void showSavedTip() {
        if (!released && savedPath != null) {
            Toast.makeText(activity, savedPath, Toast.LENGTH_SHORT).show();
        }
    }

    public void showSaveFailed() {
        savedPath = null;
    }
}
