/*
 * Prompts users not verified by real name to bind a phone or a trading account, depending on a
 * scene code passed to beginAuthFlow or beginAuthFlowForFragment. Those calls store the scene and
 * an optional message in static fields. For such users, scenes 1 and 2 show a choice dialog at
 * once. Scene 3 only records the calling activity's hash, so that a later checkBindPhoneToast from
 * that activity shows the dialog, throttled by a stored timestamp. Dialog items open an H5 page
 * for result with code 666, and handleAuthResult, fed from the host's result callback, decides
 * whether to resume the caller's action through SelfEventListener.
 */
package com.elveza.android.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;

import com.elveza.account.AccountManager;
import com.elveza.config.AccountConfig;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.h5.api.H5Module;
import com.elveza.passport.PassportConfigManager;

/**
 * @usage:实名制检测辅助类
 */
public class RealNameAuthHelper {

    //检测场景
    private static int scene = 0; //none

    //自定义提示信息
    private static String authMessage;

    //app首页检测实名制
    private static final int SCENE_CHECK_HOME_PAGE = 1;

    //买卖单功能权限
    private static final int SCENE_CHECK_TRADE_PERMISSION = 2;

    //交易绑定手机弹框提醒场景
    private static final int SCENE_CHECK_1_16_16_1 = 3;

    //打开绑定页面的请求码
    private static final int REQUEST_REAL_NAME_AUTH = 666;

    //场景3使用的标志位
    private static int boundActivityHash = 0;
    /**
     * When set, checkBindPhoneToast shows for any host activity, not only the one bound in scene
     * 3; cleared after each handled check.
     */
    private static boolean alwaysCheck;
    /**
     * Blocks checkBindPhoneToast while set; setAlwaysCheck and a handled check both clear it.
     */
    private static boolean suppressed;


    /**
     * Builds the two-item dialog for the activity entry points; any exception while building it is
     * swallowed, so neither dialog nor callback follows.
     */
    private static void showAuthDialogForActivity(final Activity activity, final int type, final SelfEventListener listener) {
        try {
            // A message passed to beginAuthFlow replaces the remotely configured text.
            String reportPhoneText = authMessage == null ? RemoteConfigManager.getInstance().getReportPhoneText() : authMessage;
            // On the home page the user may skip and continue; in other scenes the button cancels
            // and the listener is not called.
            String skip = type == SCENE_CHECK_HOME_PAGE ? "跳过" : "取消";
            DialogUtils.showChoiceDialog(activity,
                    activity.getString(com.elveza.android.base.R.string.real_name_auth_title_msg),
                    reportPhoneText,
                    new CharSequence[]{Html.fromHtml("<font color='#ea5504'>" + activity.getString(com.elveza.android.base.R.string.real_name_auth_item_phone) + "</font>"),
                            activity.getString(com.elveza.android.base.R.string.real_name_auth_item_bond)},
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Item 0 falls through into default, which only breaks, so it
                                    // never also opens the item 1 page.
                                    RealNameAuthHelper.openBindPhoneH5(activity, PassportConfigManager.getInstance().getUrlForKey("BindMobile", null), REQUEST_REAL_NAME_AUTH);
                                default:
                                    break;
                                case 1:
                                    RealNameAuthHelper.openBindPhoneH5(activity, getBindAccountUrl(), REQUEST_REAL_NAME_AUTH);
                                    break;

                            }
                            dialog.dismiss();
                        }
                    },
                    skip,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Skipping the home-page prompt still runs the caller's action, since
                            // no page result will arrive to trigger handleAuthResult.
                            if (type == SCENE_CHECK_HOME_PAGE) {
                                if (listener != null) {
                                    listener.dealSelfEvent();//跳过需要手动分发事件
                                }
                            }
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Mirror of showAuthDialogForActivity for a support Fragment: the dialog uses the fragment's
     * activity, and pages open through the fragment so the result returns to the fragment.
     */
    private static void showAuthDialogForFragment(final Fragment activity, final int type, final SelfEventListener listener) {
        try {
            String reportPhoneText = authMessage == null ? RemoteConfigManager.getInstance().getReportPhoneText() : authMessage;
            String skip = type == SCENE_CHECK_HOME_PAGE ? "跳过" : "取消";
            DialogUtils.showChoiceDialog(activity.getActivity(),
                    activity.getString(com.elveza.android.base.R.string.real_name_auth_title_msg),
                    reportPhoneText,
                    new CharSequence[]{Html.fromHtml("<font color='#ea5504'>" + activity.getString(com.elveza.android.base.R.string.real_name_auth_item_phone) + "</font>"),
                            activity.getString(com.elveza.android.base.R.string.real_name_auth_item_bond)},
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    RealNameAuthHelper.openBindPhoneH5ForFragment(activity, PassportConfigManager.getInstance().getUrlForKey("BindMobile", null), REQUEST_REAL_NAME_AUTH);
                                default:
                                    break;
                                case 1:
                                    RealNameAuthHelper.openBindPhoneH5ForFragment(activity, getBindAccountUrl(), REQUEST_REAL_NAME_AUTH);
                                    break;

                            }
                            dialog.dismiss();
                        }
                    },
                    skip,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (type == SCENE_CHECK_HOME_PAGE) {
                                if (listener != null) {
                                    listener.dealSelfEvent();//跳过需要手动分发事件
                                }
                            }
                        }
                    });
        } catch (Exception e) {
        }
    }

    private static String getBindAccountUrl() {
        String url = AccountConfig.bindTradeAccountForSociety.get();
        // Adds the delay flag once: a configured path /bind becomes /bind?delaytell=delay, one
        // already ending with the flag is kept, and an empty value is returned as is.
        if(StringUtils.isNotEmpty(url) && !url.endsWith("?delaytell=delay")){
            url += "?delaytell=delay";
        }
        return url;
    }

    private static void openBindPhoneH5(android.app.Activity activity, String url, int requestCode) {
        Intent intent = ModuleRouter.getModule(H5Module.class).getIntent(activity);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("bind_phone_no_activity", true);
        bundle.putBoolean("bindtradeaccountcloase", true);
        intent.putExtras(bundle);
        // Started for result so the host's result callback can pass the request code to
        // handleAuthResult.
        activity.startActivityForResult(intent, requestCode);
    }

    private static void openBindPhoneH5ForFragment(android.support.v4.app.Fragment fragment, String url, int requestCode) {
        Intent intent = ModuleRouter.getModule(H5Module.class).getIntent(fragment.getContext());
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("bind_phone_no_activity", true);
        bundle.putBoolean("bindtradeaccountcloase", true);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }


    public static void handleAuthResult(int requestCode, SelfEventListener listener) {
        if (listener != null) {
            if (requestCode == REQUEST_REAL_NAME_AUTH) {
                // On the home page the caller continues whether or not binding succeeded; in other
                // scenes it continues only if the user is now real-name verified.
                if (scene == SCENE_CHECK_HOME_PAGE || !AccountManager.currentUser.isNonRealNameUser()) {
                    listener.dealSelfEvent();
                }
            }
        }
    }

    public static void setAlwaysCheck(boolean b) {
        alwaysCheck = b;
        // Arming always-check also lifts any suppression.
        suppressed = false;
    }

    public static void setSuppressed(boolean suppressed) {
        RealNameAuthHelper.suppressed = suppressed;
    }

    public static void checkBindPhoneToast(Activity host) {
        if (host == null) {
            return;
        }
        if (suppressed) {
            return;
        }
        // Only a pending scene 3 flow leads to the dialog here.
        if (scene != SCENE_CHECK_1_16_16_1) {
            return;
        }
        if (!AccountManager.currentUser.isNonRealNameUser()) {
            return;
        }

        // The host must be the activity that started scene 3 unless alwaysCheck is set; otherwise
        // the pending state is kept for a later call.
        if (alwaysCheck || RealNameAuthHelper.boundActivityHash == host.hashCode()) {

            long lastTime = PrefsUtil.getLong("last-bind-phone-toast-time", 0L);
            long now = System.currentTimeMillis();
            // The window is in minutes from remote config: 30 gives 1,800,000 ms, so a second
            // check within half an hour shows nothing and stores no new time.
            if (now - lastTime > RemoteConfigManager.getInstance().getReportPhoneMaxDuration() * 60 * 1000) {
                showAuthDialogForActivity(host, scene, null);
                PrefsUtil.putLong("last-bind-phone-toast-time", now);
            }

            //重置
            suppressed = false;
            // Cleared whether or not the throttle let the dialog show, so each scene 3 request
            // gets one check.
            alwaysCheck = false;
            scene = 0;
            authMessage = null;
            RealNameAuthHelper.boundActivityHash = 0;
        }
    }

    /**
     * 开始做检测
     */
    public static boolean beginAuthFlow(Activity activity, int waySign, String msg, SelfEventListener listener) {
        // Scene and message are stored before any early return, so even scene 0 overwrites a
        // pending flow.
        scene = waySign;
        authMessage = msg;
        if (scene == SCENE_CHECK_1_16_16_1) {
            // Only the hash is kept, so checkBindPhoneToast can match the same activity later
            // without holding a reference to it.
            boundActivityHash = activity.hashCode();
        }
        if (waySign == 0) {
            return false;
        }
        //交易绑定手机场景下，不检测是否是实名制用户
        if (scene == SCENE_CHECK_1_16_16_1) {
            return false;
        }


        // 非实名制客户
        if (AccountManager.currentUser.isNonRealNameUser()) {
            // True means the dialog took over and the listener resumes the action later; false
            // means nothing was shown.
            if (waySign == SCENE_CHECK_HOME_PAGE || waySign == SCENE_CHECK_TRADE_PERMISSION) {
                showAuthDialogForActivity(activity, waySign, listener);
                return true;
            }
        }
        return false;
    }

    /**
     * 开始做检测
     */
    public static boolean beginAuthFlowForFragment(android.support.v4.app.Fragment fragment, int waySign, String msg, SelfEventListener listener) {
        scene = waySign;
        authMessage = msg;
        Activity activity = fragment.getActivity();
        // A missing or finishing activity ends the flow here, after scene and message have already
        // been replaced.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (scene == SCENE_CHECK_1_16_16_1) {
            boundActivityHash = activity.hashCode();
        }
        if (waySign == 0) {
            return false;
        }
        //交易绑定手机场景下，不检测是否是实名制用户
        if (scene == SCENE_CHECK_1_16_16_1) {
            return false;
        }

        // 非实名制客户
        if (AccountManager.currentUser.isNonRealNameUser()) {
            if (waySign == SCENE_CHECK_HOME_PAGE || waySign == SCENE_CHECK_TRADE_PERMISSION) {
                showAuthDialogForFragment(fragment, waySign, listener);
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前是否为非实名制用户且场景不为空
     */
    public static boolean needsAuth(int waySign) {
        // Unlike beginAuthFlow, any nonzero scene counts, including 3.
        return AccountManager.currentUser.isNonRealNameUser() && waySign != 0;
    }

    /**
     * 是否是实名制用户
     */
    public static boolean isRealNameUser() {
        return !AccountManager.currentUser.isNonRealNameUser();
    }

    /**
     * 事件监听
     */
    public interface SelfEventListener {
        void dealSelfEvent();
    }
}
