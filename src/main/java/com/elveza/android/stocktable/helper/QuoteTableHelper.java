package com.elveza.android.stocktable.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * The timed refreshes of quote tables, posted on the main thread; {@link #stop()} ends all of
 * them when the quotes leave the screen.
 */
public class QuoteTableHelper {

    private static final QuoteTableHelper INSTANCE = new QuoteTableHelper();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static QuoteTableHelper getInstance() {
        return INSTANCE;
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
