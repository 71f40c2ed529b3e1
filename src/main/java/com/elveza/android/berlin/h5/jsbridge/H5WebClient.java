/*
 * Handles the page's core calls under "emH5Core" and intercepts phone, mail and SMS links. Most
 * calls go through onMain, which parses the JSON, fetches the callbacks from the presenter and
 * posts the work to the UI handler. emGetAppInfo answers directly, while emSetTitle and
 * emCloseWebView post straight to the UI handler. The share, WeChat sign-in and upload calls store
 * the page's callback name on the callbacks object before invoking their listener.
 */
package com.elveza.android.berlin.h5.jsbridge;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.elveza.android.berlin.h5.jsmethods.H5CoreJsMethods;
import com.elveza.android.lib.h5.H5Manager;
import com.elveza.android.lib.h5.bridge.H5BaseBridge;
import com.elveza.android.lib.h5.bridge.H5JsCallbacks;
import com.elveza.android.lib.h5.listener.H5ShareListener;
import com.elveza.android.lib.h5.log.H5Log;
import com.elveza.android.lib.h5.net.H5Req;
import com.elveza.android.lib.h5.view.H5View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's basic asks: they go to the share, upload and request handlers the app set on the
 * page's callbacks (see {@link H5JsBridge}); links to the phone, mail and messages open outside.
 */
public class H5WebClient extends H5BaseBridge implements H5CoreJsMethods {

    public H5WebClient(H5View view) {
        super(view, H5CoreJsMethods.class);
    }

    @Override
    public String getName() {
        return "emH5Core";
    }

    private static JSONObject parse(String json) {
        try {
            // A null argument is read as an empty object, so the call proceeds with every opt
            // value at its default. Bad JSON is logged and yields null, which callers treat as "do
            // nothing".
            return new JSONObject(json == null ? "{}" : json);
        } catch (JSONException e) {
            H5Log.log("not JSON: " + json);
            return null;
        }
    }

    /** One of the page's asks, run on the main thread with its JSON and the page's callbacks. */
    private interface Ask {
        void run(JSONObject jo, H5JsCallbacks callbacks);
    }

    private void onMain(String json, final Ask ask) {
        final JSONObject jo = parse(json);
        // The presenter may be absent, and so may its callbacks. In either case, or on bad JSON,
        // the ask is dropped without telling the page.
        final H5JsCallbacks callbacks = webH5JSPresenter == null ? null : webH5JSPresenter.getJsCallbacks();
        if (jo != null && callbacks != null) {
            mUIHandler.post(() -> ask.run(jo, callbacks));
        }
    }

    @Override
    @JavascriptInterface
    public void emGetAppInfo(String json) {
        JSONObject jo = parse(json);
        if (jo != null) {
            // Runs on the calling thread rather than being posted, and sends H5Manager's app info
            // as JSON to the given callbackname.
            executeCallBack(jo.optString("callbackname"), H5Manager.getInstance().getAppInfo().toJson());
        }
    }

    @Override
    @JavascriptInterface
    public void emShare(String json) {
        onMain(json, (jo, callbacks) -> {
            H5ShareListener share = callbacks.getShareListener();
            if (share == null) {
                return;
            }
            callbacks.setShareCallbackName(jo.optString("callbackname"));
            String title = jo.optString("title");
            String link = jo.optString("link");
            String content = jo.optString("content");
            String picture = jo.optString("pictureUrl");
            // An absent or unknown type falls to the default branch, which shares to the listed
            // channels. For example, {"type":"image"} calls onShareImage. The link and none
            // branches pass their values in a different order from the others.
            switch (jo.optString("type", "platforms")) {
                case "webpage":
                    share.onShareWebPage(title, content, link, picture, jo);
                    break;
                case "timeline":
                    share.onShareWebPageTimeline(title, content, link, picture, jo);
                    break;
                case "image":
                    share.onShareImage(title, content, link, picture, jo);
                    break;
                case "link":
                    share.onShareLink(picture, title, link, content, jo);
                    break;
                case "none":
                    share.onShareNone(picture, title, link, jo.optString("channels"), jo);
                    break;
                default:
                    share.onShareToPlatforms(jo.optString("channels"), title, link, content, picture, jo);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void emWxLogin(String json) {
        onMain(json, (jo, callbacks) -> {
            // Without a share listener the WeChat sign-in is ignored, and the stored callback name
            // is left unchanged.
            if (callbacks.getShareListener() != null) {
                callbacks.setShareCallbackName(jo.optString("callbackname"));
                callbacks.getShareListener().onWxLogin();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void emUpload(String json) {
        onMain(json, (jo, callbacks) -> {
            if (callbacks.getUploadListener() != null) {
                callbacks.setUploadCallbackName(jo.optString("callbackname"));
                callbacks.getUploadListener().upload(jo.optString("url"), jo.optString("path"), jo.optBoolean("sync"));
            }
        });
    }

    @Override
    @JavascriptInterface
    public void emHttpRequest(String json) {
        onMain(json, (jo, callbacks) -> {
            if (callbacks.getRequestHandler() != null) {
                // The H5Req is built from the whole JSON object, and unlike the other asks no
                // callback name is stored here.
                callbacks.getRequestHandler().handleRequest(new H5Req(jo));
            }
        });
    }

    @Override
    @JavascriptInterface
    public void emSetTitle(String json) {
        final JSONObject jo = parse(json);
        if (jo != null) {
            mUIHandler.post(() -> mH5WebView.setTitle(jo.optString("title")));
        }
    }

    @Override
    @JavascriptInterface
    public void emCloseWebView() {
        mUIHandler.post(() -> mH5WebView.finish());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false leaves loading to the WebView, both for empty addresses and when there
        // is no activity to start intents from.
        if (TextUtils.isEmpty(url) || mH5WebView.getActivity() == null) {
            return false;
        }
        // These schemes are consumed by returning true even when no app resolves the intent, so
        // the WebView never tries to load them itself.
        if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("sms:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(mH5WebView.getActivity().getPackageManager()) != null) {
                mH5WebView.getActivity().startActivity(intent);
            }
            return true;
        }
        return false;
    }
}
