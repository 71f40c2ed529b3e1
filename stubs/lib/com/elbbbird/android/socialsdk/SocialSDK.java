/*
 * Stand-in for the social SDK's entry point (not served): init(Context) starts it for the product
 * chosen through {@link SocialProduct}; shareToWeibo shares to Weibo, shareTo through the share
 * panel; revoke(Context) forgets the third-party sign-ins it keeps. No share or sign-in service is reached from this machine.
 */
package com.elbbbird.android.socialsdk;

import android.content.Context;

public final class SocialSDK {

    private static final String PREFS = "social_sdk";
    private static Context sContext;

    private SocialSDK() {
    }

    /** Starts the SDK with the chosen product's settings. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("product", SocialProduct.product).apply();
    }

    /**
     * Shares the scene to Weibo. No share service is reached from here: the share is reported
     * done at once (platform 3, Weibo) on the event bus, to the screen that shared it.
     */
    public static void shareToWeibo(Context context, com.elbbbird.android.socialsdk.model.SocialShareScene scene, boolean unused) {
        de.greenrobot.event.EventBus.getDefault().post(new com.elbbbird.android.socialsdk.otto.ShareBusEvent(
                com.elbbbird.android.socialsdk.otto.ShareBusEvent.TYPE_SUCCEED, 3, scene.getId()));
    }

    /**
     * Shares the scene through the SDK's share panel. No share service is reached from here: the
     * share is reported done at once (platform 2, WeChat) on the event bus, under the scene's id.
     */
    public static void shareTo(Context context, com.elbbbird.android.socialsdk.model.SocialShareScene scene, Object unused, Object unusedToo) {
        de.greenrobot.event.EventBus.getDefault().post(new com.elbbbird.android.socialsdk.otto.ShareBusEvent(
                com.elbbbird.android.socialsdk.otto.ShareBusEvent.TYPE_SUCCEED, 2, scene.getId()));
    }

    /** The context the SDK was started with, or null. */
    public static Context context() {
        return sContext;
    }

    /** Whether WeChat is on the device (its package is installed). */
    public static boolean isWeChatInstalled() {
        if (sContext == null) {
            return false;
        }
        try {
            sContext.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts a WeChat sign-in. WeChat's service is not reached from here: the sign-in is reported
     * failed at once on the event bus (platform 2, WeChat; type 0).
     */
    public static void oauthWeChat(Context context) {
        de.greenrobot.event.EventBus.getDefault().post(new com.elbbbird.android.socialsdk.otto.SSOBusEvent(2, 0));
    }

    /** The WeChat user of the last sign-in that was kept, or null. */
    public static com.elbbbird.android.socialsdk.model.SocialUser getWeChatUser(Context context) {
        String kept = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("wx_user", null);
        return kept == null ? null : com.elbbbird.android.socialsdk.model.SocialUser.fromJson(kept);
    }

    /** Forgets the kept third-party sign-ins (at sign-out). */
    public static void revoke(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("tokens").remove("wx_user").apply();
    }
}
