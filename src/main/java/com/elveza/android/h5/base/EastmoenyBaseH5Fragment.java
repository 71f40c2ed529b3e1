/*
 * Hosts a web page in a support-library fragment, which also acts as the WebViewHost that the JS
 * bridge registry installs into. onCreateView builds the WebView, applies settings from the
 * arguments, installs the bridges and loads the url, so getWebView returns null before that and
 * again after onDestroyView. Script calls and close are posted to the UI thread. The back key goes
 * first to a presenter manager, then to the page's history, then to the back-button listener, and
 * last finishes the activity.
 */
package com.elveza.android.h5.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elveza.android.lib.h5.JsBridgeRegistry;
import com.elveza.android.lib.h5.presenter.H5PresenterManager;
import com.elveza.android.lib.h5.view.WebViewHost;

/**
 * A web page in a fragment: loads the argument "url" (web view cache mode from
 * "webview_cachemode"); back goes back in the page's history, and leaves through the back-button
 * listener when there is none. The page's presenters ({@link #getPresenterManager()}) follow the
 * fragment's life and may take the back key first.
 */
public class EastmoenyBaseH5Fragment extends Fragment implements WebViewHost {

    protected WebView webView;
    /**
     * Optional; while it is null, leaving the page finishes the hosting activity instead.
     */
    private OnBackButtonClickListener backListener;

    public void setOnBackButtonClickListener(OnBackButtonClickListener listener) {
        backListener = listener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        Bundle args = getArguments();
        // The cache mode is set only when the argument is present, so the WebView otherwise keeps
        // its default; the int goes straight to WebSettings.setCacheMode.
        if (args != null && args.containsKey("webview_cachemode")) {
            settings.setCacheMode(args.getInt("webview_cachemode"));
        }
        webView.setWebViewClient(new WebViewClient());
        // Installed before the first loadUrl, so whatever it adds to this web view is in place
        // when the page starts loading.
        JsBridgeRegistry.getInstance().install(this);
        String url = getUrl();
        // A missing or empty url leaves a blank web view.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return webView;
    }

    public String getUrl() {
        Bundle args = getArguments();
        return args == null ? null : args.getString("url");
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void evaluateJavascript(final String script) {
        if (webView != null) {
            // Posted so callers on any thread reach the WebView on its own thread; the check
            // repeats inside because onDestroyView may clear the field before the post runs.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.evaluateJavascript(script, null);
                    }
                }
            });
        }
    }

    @Override
    public void close() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener's boolean result is not consulted: once a listener is set, this
                    // path never finishes the activity.
                    if (backListener != null) {
                        backListener.onBack();
                    } else if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    /** Back in the page's history; when there is none, the back-button listener is told. */
    public void goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (backListener != null) {
            backListener.onBack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void onBackKeyPressed() {
        // A presenter that returns true consumes the key; otherwise history, then the listener or
        // finish, take over.
        if (!getPresenterManager().handleBackPressed()) {
            goBack();
        }
    }

    /** The presenters of this page, by their contract. */
    public H5PresenterManager getPresenterManager() {
        // Each call returns a new manager bound to this fragment; no manager is kept in a field.
        return new H5PresenterManager(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenterManager().onResume();
    }

    @Override
    public void onPause() {
        // Presenters pause before the fragment's own onPause, the mirror of onResume, where they
        // resume after it.
        getPresenterManager().onPause();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getPresenterManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // Destroyed and cleared before super, so later evaluateJavascript and reload calls see
        // null and do nothing, and goBack falls through to the listener or finish.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
