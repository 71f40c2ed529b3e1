/*
 * Keeps one handler per context in a weak map, and each handler filters messages before posting a
 * short toast to the main thread. A disabled handler, an empty message, or a repeat of the last
 * message inside the window is dropped.
 */
package com.elveza.android.network.notify;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tells the user of network trouble on a screen: one handler per screen, which shows the message
 * briefly while the screen has it enabled (the same message again within two seconds is not
 * repeated).
 */
public class NetErrorHandler {

    private static final long REPEAT_MS = 2000;
    /**
     * Weak keys let a screen's entry go once the screen is collected. The handler keeps only the
     * application context, so it does not hold its own key alive.
     */
    private static final Map<Context, NetErrorHandler> HANDLERS = new WeakHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    protected static Context sApplication;

    private final Context context;
    private boolean enabled = true;
    private String lastMessage;
    private long lastShown;

    protected NetErrorHandler(Context context) {
        // A null context, which getInstance(null) passes through, leaves this null, so toasts fall
        // back to the application given to init.
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static synchronized NetErrorHandler getInstance(Context context) {
        NetErrorHandler handler = HANDLERS.get(context);
        if (handler == null) {
            handler = new NetErrorHandler(context);
            HANDLERS.put(context, handler);
        }
        return handler;
    }

    public static NetErrorHandler with(Context context) {
        return getInstance(context);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void showError(String message) {
        showMessage(message);
    }

    public void showMessage(final String message) {
        if (!enabled || TextUtils.isEmpty(message)) {
            return;
        }
        long now = System.currentTimeMillis();
        // Example: a message shown at t=0 is skipped if it comes again at 1500 ms and shown again
        // at 2000 ms. A skipped call does not restart the window.
        if (message.equals(lastMessage) && now - lastShown < REPEAT_MS) {
            return;
        }
        lastMessage = message;
        lastShown = now;
        final Context target = context != null ? context : sApplication;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(target, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
