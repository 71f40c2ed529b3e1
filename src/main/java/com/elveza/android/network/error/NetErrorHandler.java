/*
 * Gives the per-screen handler from the notify package under this package's type by wrapping it,
 * so callers of either name reach the same per-context state.
 */
package com.elveza.android.network.error;

import android.content.Context;

/**
 * The network error handler under the name the app's start and home screen use; see
 * {@link com.elveza.android.network.notify.NetErrorHandler}.
 */
public class NetErrorHandler extends com.elveza.android.network.notify.NetErrorHandler {

    protected NetErrorHandler(Context context) {
        super(context);
    }

    public static NetErrorHandler getInstance(Context context) {
        com.elveza.android.network.notify.NetErrorHandler handler = com.elveza.android.network.notify.NetErrorHandler.getInstance(context);
        // The shared map only ever holds handlers built by the base getInstance, so this yields a
        // new Wrapper on each call; the wrappers keep no state of their own.
        return handler instanceof NetErrorHandler ? (NetErrorHandler) handler : new Wrapper(context, handler);
    }

    /** Hands on to the screen's own handler. */
    private static final class Wrapper extends NetErrorHandler {
        private final com.elveza.android.network.notify.NetErrorHandler handler;

        Wrapper(Context context, com.elveza.android.network.notify.NetErrorHandler handler) {
            super(context);
            this.handler = handler;
        }

        @Override
        public void setEnabled(boolean enabled) {
            handler.setEnabled(enabled);
        }

        @Override
        public boolean isEnabled() {
            return handler.isEnabled();
        }

        /**
         * Overriding showMessage also routes the inherited showError to the wrapped handler.
         */
        @Override
        public void showMessage(String message) {
            handler.showMessage(message);
        }
    }
}
