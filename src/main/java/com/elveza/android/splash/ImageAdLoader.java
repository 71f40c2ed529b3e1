package com.elveza.android.splash;

import android.os.Handler;

import com.elveza.android.ad.SplashAdLoader;

import java.io.File;

/**
 * Takes still image ads: sends the file as message 7 for the splash screen to show.
 */
public class ImageAdLoader extends SplashAdLoader {

    public static final int MSG_IMAGE = 7;

    public ImageAdLoader(Handler handler) {
        super(handler);
    }

    @Override
    public boolean load(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        handler.obtainMessage(MSG_IMAGE, file).sendToTarget();
        return true;
    }
}
