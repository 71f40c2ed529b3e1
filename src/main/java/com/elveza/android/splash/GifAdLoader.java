package com.elveza.android.splash;

import android.graphics.Movie;
import android.os.Handler;

import com.elveza.android.ad.SplashAdLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes animated GIF ads (by the file's GIF8 header): decodes the animation and sends it as
 * message 6 (obj null when it can't be decoded).
 */
public class GifAdLoader extends SplashAdLoader {

    public static final int MSG_GIF = 6;

    public GifAdLoader(Handler handler) {
        super(handler);
    }

    @Override
    public boolean load(File file) {
        if (!isGif(file)) {
            return false;
        }
        Movie movie = null;
        try {
            movie = Movie.decodeFile(file.getAbsolutePath());
        } catch (RuntimeException e) {
            // sent as a failure below
        }
        handler.obtainMessage(MSG_GIF, movie).sendToTarget();
        return true;
    }

    static boolean isGif(File file) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        }
    }
}
