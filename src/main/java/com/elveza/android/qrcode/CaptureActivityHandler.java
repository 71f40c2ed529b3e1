package com.elveza.android.qrcode;

import android.os.Handler;
import android.os.Looper;

import com.em_zxinglib.camera.CameraManager;
import com.google.zxing.BarcodeFormat;

import java.util.Collection;

/**
 * Runs the live scan of the scan page while the camera is open: it keeps the viewfinder drawn
 * until the page stops the scan.
 */
public final class CaptureActivityHandler extends Handler {

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            activity.drawViewfinder();
            if (cameraManager.isOpen()) {
                postDelayed(this, 100);
            }
        }
    };

    public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
                                  String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        post(redraw);
    }

    /** Stops the scan; nothing of it runs after this returns. */
    public void quitSynchronously() {
        removeCallbacksAndMessages(null);
    }
}
