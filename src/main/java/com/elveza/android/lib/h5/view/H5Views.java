/*
 * Lets page handlers work with any WebViewHost as an H5View. A host that already is an H5View
 * comes back as it is. Any other host is wrapped in an anonymous H5View that forwards JS, closing,
 * the activity and the web view to the host. The wrapper takes the title and the arguments from
 * the host's activity.
 */
package com.elveza.android.lib.h5.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Sees any web view host as an H5 view: the host itself when it is one. */
public final class H5Views {

    /**
     * Only the static factory is used; the class is never instantiated.
     */
    private H5Views() {
    }

    public static H5View of(final WebViewHost host) {
        if (host instanceof H5View) {
            return (H5View) host;
        }
        return new H5View() {
            @Override
            public void callJs(String js) {
                host.evaluateJavascript(js);
            }

            @Override
            public void finish() {
                host.close();
            }

            @Override
            public void setTitle(String title) {
                // With no activity, the title is dropped without notice.
                Activity activity = host.getActivity();
                if (activity != null) {
                    activity.setTitle(title);
                }
            }

            @Override
            public Bundle getArguments() {
                Activity activity = host.getActivity();
                // The arguments are the intent extras of the host's activity. A missing activity,
                // intent or extras gives a new empty Bundle, which keeps the never-null rule of
                // H5View; changes to that Bundle are not kept between calls.
                Bundle extras = activity == null || activity.getIntent() == null ? null : activity.getIntent().getExtras();
                return extras == null ? new Bundle() : extras;
            }

            @Override
            public AttachView getAttachView() {
                // A bare host has no bar, so this returns null, as H5View allows.
                return null;
            }

            @Override
            public Activity getActivity() {
                return host.getActivity();
            }

            @Override
            public WebView getWebView() {
                return host.getWebView();
            }

            @Override
            public void evaluateJavascript(String script) {
                host.evaluateJavascript(script);
            }

            @Override
            public void close() {
                host.close();
            }
        };
    }
}
