/*
 * Stand-in for the QR library's ambient light watcher (not served; the light sensor is a device):
 * it would switch the torch in the dark, and there is no sensor or torch here, so it only keeps
 * the camera it was started with.
 */
package com.em_zxinglib.decode;

import android.content.Context;

import com.em_zxinglib.camera.CameraManager;

public final class AmbientLightManager {

    private CameraManager cameraManager;

    public AmbientLightManager(Context context) {
    }

    public void start(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void stop() {
        cameraManager = null;
    }
}
