/*
 * Gives page script, under the name from getName, the sign-in state, a way to open sign-in, and
 * the current skin theme. The two query methods build a JSONObject and answer through the
 * inherited callback with the given callback name. login moves to the UI thread because bridge
 * methods are called off it.
 */
package com.elveza.android.berlin.h5.bridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.elveza.account.AccountManager;
import com.elveza.android.berlin.h5.methods.ExtendedJsMethods;
import com.elveza.android.lib.h5.core.JsBridge;
import com.elveza.android.lib.h5.view.WebViewHost;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.urlbuild.AppModuleConstants;

import org.json.JSONException;
import org.json.JSONObject;

import skin.lib.SkinManager;

/**
 * The account methods for web pages: who is signed in, signing in, the app's theme.
 */
public class ExtendedJsBridge extends JsBridge implements ExtendedJsMethods {

    public ExtendedJsBridge(WebViewHost host) {
        super(host);
    }

    @Override
    public String getName() {
        return "emExtended";
    }

    @JavascriptInterface
    @Override
    public void getUserInfo(String callbackName) {
        JSONObject info = new JSONObject();
        try {
            boolean login = AccountManager.isLogin();
            info.put("isLogin", login);
            // uid and nickName are added only when signed in, so a signed-out page gets just
            // {"isLogin": false}.
            if (login) {
                info.put("uid", AccountManager.currentUser.getUID()).put("nickName", AccountManager.currentUser.getNickName());
            }
        } catch (JSONException e) {
            // values are plain
        }
        callback(callbackName, info);
    }

    @JavascriptInterface
    @Override
    public void login() {
        final Activity activity = host.getActivity();
        // Without an activity the sign-in request is dropped, and nothing tells the page.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ModuleRouter.open(activity, AppModuleConstants.ACCOUNT, "login");
                }
            });
        }
    }

    @JavascriptInterface
    @Override
    public void getTheme(String callbackName) {
        JSONObject theme = new JSONObject();
        try {
            // The theme enum constant's name is lower-cased, e.g. a constant named WHITE would be
            // sent as "white".
            theme.put("theme", SkinManager.getTheme().name().toLowerCase());
        } catch (JSONException e) {
            // values are plain
        }
        callback(callbackName, theme);
    }
}
