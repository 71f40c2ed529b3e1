/*
 * Stand-in for the QR library's camera driver (not served; the camera is a device): this machine
 * has no camera, so opening the driver fails with an IOException and no preview frames arrive.
 * The scan page then decodes pictures from the gallery only.
 */
package com.em_zxinglib.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

    private final Context context;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return false;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        throw new IOException("no camera on this device");
    }

    public synchronized void closeDriver() {
    }

    public synchronized void stopPreview() {
    }

    /** The part of the screen the code must be held in: a centred square of 5/8 of the width. */
    public synchronized Rect getFramingRect() {
        Point screen = new Point(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        int side = screen.x * 5 / 8;
        int left = (screen.x - side) / 2;
        int top = (screen.y - side) / 3;
        return new Rect(left, top, left + side, top + side);
    }
}
