/*
 * Adapts an H5View to the H5AttachedView calls that a page's presenters make. Calls that touch the
 * WebView, the title or a toast are posted to a main-looper Handler. The WebView is fetched when
 * the task runs, so a page whose WebView is gone by then skips the task. loadJs goes straight to
 * the view's callJs without posting.
 */
package com.elveza.android.h5.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.Toast;

import com.elveza.android.lib.h5.base.H5AttachedView;
import com.elveza.android.lib.h5.view.H5View;
import com.elveza.android.util.AppContext;

/** A page's {@link H5View} as its presenters drive it; what touches the web view runs on the main thread. */
public class WebH5View implements H5AttachedView {

    private final H5View view;
    private final Handler main = new Handler(Looper.getMainLooper());

    public WebH5View(H5View view) {
        this.view = view;
    }

    public WebView getWebView() {
        return view.getWebView();
    }

    @Override
    public Activity getRootActivity() {
        return view.getActivity();
    }

    @Override
    public Bundle getBundle() {
        Bundle arguments = view.getArguments();
        // An empty Bundle is returned rather than null, so callers can read keys without a null
        // check.
        return arguments == null ? new Bundle() : arguments;
    }

    @Override
    public void loadJs(String js) {
        view.callJs(js);
    }

    @Override
    public void loadUrl(final String url) {
        onWebView(new WebViewTask() {
            @Override
            public void run(WebView webView) {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void showMessage(final String message) {
        // Null or empty messages show nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getRootActivity();
                // Falls back to the application context when the page has no activity.
                Toast.makeText(activity != null ? activity : AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void setTitle(final String title, final String subTitle) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // The subtitle follows the title after one space; "Quote" and "HK" give "Quote
                // HK".
                view.setTitle(TextUtils.isEmpty(subTitle) ? title : title + " " + subTitle);
            }
        });
    }

    @Override
    public void goBack() {
        onWebView(new WebViewTask() {
            @Override
            public void run(WebView webView) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    view.finish();
                }
            }
        });
    }

    @Override
    public void goBackTo(final String url) {
        onWebView(new WebViewTask() {
            @Override
            public void run(WebView webView) {
                WebBackForwardList history = webView.copyBackForwardList();
                int current = history.getCurrentIndex();
                // Only entries behind the current one are searched, nearest first; with current
                // index 4 and a match at 1, the step is 1 - 4 = -3 pages back.
                for (int i = current - 1; i >= 0; i--) {
                    if (url.equals(history.getItemAtIndex(i).getUrl())) {
                        webView.goBackOrForward(i - current);
                        return;
                    }
                }
                // A URL that is not in the back history is loaded as a new page instead.
                webView.loadUrl(url);
            }
        });
    }

    private interface WebViewTask {
        void run(WebView webView);
    }

    private void onWebView(final WebViewTask task) {
        main.post(new Runnable() {
            @Override
            public void run() {
                WebView webView = getWebView();
                // The WebView is read inside the posted task, not at posting time, so a view torn
                // down in between turns the task into a no-op.
                if (webView != null) {
                    task.run(webView);
                }
            }
        });
    }
}
