/*
 * Routes a link string to a screen. Links that CustomURL recognises are handled by it, and its
 * result is returned. http and https links start the H5 module's activity with the link in its
 * extras. Anything else returns false. The jump and openUrl variants all delegate to open.
 * isPackageInstalled checks for an app by package name through the package manager.
 */
package com.elveza.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.elveza.android.h5.api.H5Module;
import com.elveza.android.lib.modules.ModuleRouter;

/**
 * Opens the app's links: one that the app's router knows ({@link CustomURL}) goes to its screen,
 * a web address opens in the H5 page; anything else is ignored.
 */
public final class JumpUtil {

    private JumpUtil() {
    }

    /** Opens the link; false when it is empty or nothing can open it. */
    public static boolean open(final Context context, String url) {
        // A null context or an empty link returns false before any routing.
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        // A recognised custom link never reaches the web check below, even if it starts with http.
        if (CustomURL.canHandle(url)) {
            return CustomURL.handle(url, new CustomURL.UrlInterceptor() {
                @Override
                public boolean onHandle(CustomURL customURL, String originalUrl, CustomURL.UrlParams params) {
                    // Puts the calling context into the link's params under this key, then returns
                    // false from the interceptor.
                    params.put("CONTEXT_KEY_ACTIVITY_INSTANCE", context);
                    return false;
                }
            });
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Intent intent = ModuleRouter.getModule(H5Module.class).createIntent(context);
            Bundle extras = new Bundle();
            // The H5 screen receives the link under the "url" extra.
            extras.putString("url", url);
            intent.putExtras(extras);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static boolean openUrl(Context context, String url) {
        return open(context, url);
    }

    public static boolean openUri(Context context, String url) {
        return open(context, url);
    }

    public static boolean jump(Context context, String url) {
        return open(context, url);
    }

    public static boolean jumpTo(Context context, String url) {
        return open(context, url);
    }

    public static boolean jumpToLink(Context context, String url) {
        return open(context, url);
    }

    public static boolean jumpByUrl(Context context, String url) {
        return open(context, url);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags of 0 ask only for basic package info. A package that is not installed throws
            // NameNotFoundException, which gives false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
