package com.elveza.android.display.ui;

/**
 * Callbacks of a view that offers to load its content again.
 */
public final class ReloadCallbacks {

    private ReloadCallbacks() {
    }

    /** Told when the user asks to load again (taps the message of a failed or empty page). */
    public interface OnReloadListener {
        void onReload();
    }
}
