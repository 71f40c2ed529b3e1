/*
 * Exposes three calls to page script under the name returned by getName: app info answered through
 * the inherited callback, opening an address, and closing the host. Methods marked
 * @JavascriptInterface are called by the WebView off the UI thread, so openUrl posts its work to
 * the activity's UI thread before starting anything.
 */
package com.elveza.android.berlin.h5.bridge;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.elveza.android.berlin.h5.methods.DefaultJsMethods;
import com.elveza.android.lib.h5.core.JsBridge;
import com.elveza.android.lib.h5.view.WebViewHost;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's basic methods for web pages: app info, opening an address, closing the page.
 */
public class DefaultJsBridge extends JsBridge implements DefaultJsMethods {

    public DefaultJsBridge(WebViewHost host) {
        super(host);
    }

    @Override
    public String getName() {
        return "emDefault";
    }

    @JavascriptInterface
    @Override
    public void getAppInfo(String callbackName) {
        JSONObject info = new JSONObject();
        try {
            // If a JSONException is thrown partway, the object stays partly filled, and the
            // callback is still sent with whatever was put.
            info.put("package", DeviceInfo.getAppPackageName()).put("version", DeviceInfo.getVersionName())
                    .put("versionCode", DeviceInfo.getVersionCode()).put("channel", DeviceInfo.getChannelId());
        } catch (JSONException e) {
            // values are plain
        }
        callback(callbackName, info);
    }

    @JavascriptInterface
    @Override
    public void openUrl(final String url) {
        final Activity activity = host.getActivity();
        // A missing activity or a null address ends the call silently, before anything is posted.
        if (activity == null || url == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only http and https addresses go to the web module, as a "url" extra. Any other
                // scheme becomes a VIEW intent limited to this app's own package, so it cannot
                // open another app; when nothing in the app matches, the exception is swallowed.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    ModuleRouter.open(activity, AppModuleConstants.WEB, bundle);
                } else {
                    try {
                        activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                                android.net.Uri.parse(url)).setPackage(activity.getPackageName()));
                    } catch (android.content.ActivityNotFoundException e) {
                        // no activity of this app handles the address
                    }
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void close() {
        host.close();
    }
}
