/*
 * Adapts DsyLoadingView to the theme pages' own reload interface and error method; loading and
 * hiding come from the parent as they are.
 */
package com.elveza.android.stockpick.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.elveza.android.display.ui.DsyLoadingView;
import com.elveza.android.display.ui.ReloadCallbacks;

/** The loading view of the theme pages: loading, a message (a tap reloads), or hidden. */
public class InvestLoadingView extends DsyLoadingView {

    public interface ReloadListener {
        void onReload();
    }

    public InvestLoadingView(Context context) {
        super(context);
    }

    public InvestLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wraps the listener in the parent's callback type; the listener is dereferenced only when a
     * reload fires.
     */
    public void setOnReloadListener(final ReloadListener listener) {
        setOnReloadListener(new ReloadCallbacks.OnReloadListener() {
            @Override
            public void onReload() {
                listener.onReload();
            }
        });
    }

    /**
     * Goes through the parent's showMessage; the class comment says a tap on that message reloads.
     */
    public void showError(String message) {
        showMessage(message);
    }
}
