package com.elveza.android.ad;

import android.os.Handler;

import java.io.File;

/**
 * Shows a kept start-screen ad of the kind it knows; the splash screen offers the file to each
 * loader in turn until one takes it. The result goes to the splash screen's handler.
 */
public abstract class SplashAdLoader {

    protected final Handler handler;

    protected SplashAdLoader(Handler handler) {
        this.handler = handler;
    }

    /** Takes the file when it is of this loader's kind (true), and hands the result on. */
    public abstract boolean load(File file);
}
