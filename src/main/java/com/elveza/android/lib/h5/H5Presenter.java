package com.elveza.android.lib.h5;

import android.webkit.WebView;

import com.elveza.android.lib.h5.bridge.H5JsCallbacks;
import com.elveza.android.lib.h5.log.H5Log;
import com.elveza.android.lib.h5.view.H5View;

/**
 * One web page's state that its handlers share: the callbacks between the page's asks and the
 * app's answers, and the page's load failures, which the page's screen shows.
 */
public class H5Presenter {

    /** The screen that shows a page's failure. */
    public interface ErrorView {
        void showError(int errorCode, String description);
    }

    private final H5JsCallbacks jsCallbacks;
    private ErrorView errorView;

    public H5Presenter(H5View view) {
        jsCallbacks = new H5JsCallbacks(view);
    }

    public H5JsCallbacks getJsCallbacks() {
        return jsCallbacks;
    }

    public void setErrorView(ErrorView errorView) {
        this.errorView = errorView;
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        H5Log.log("page error " + errorCode + " " + description + " " + failingUrl);
        if (errorView != null) {
            errorView.showError(errorCode, description);
        }
    }
}
