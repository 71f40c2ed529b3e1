/*
 * Holds process-wide statics shared with LauncherApplication and the rest of the app: screen
 * sizes, the network and screen-unlock receivers that onCreate registers in the main process, and
 * an exiting flag. exitClient tears down at app exit by resetting the stock database helper,
 * turning logging off and unregistering both receivers. exitLoginStatus signs the current user out
 * by wiping stored session values, the edited avatar file, self-stock data, the account cache,
 * social authorization and message counts, then rebuilds self-stock state. onAutoLoginError simply
 * delegates to exitLoginStatus.
 */
package com.elveza.android.berlin;

import android.content.Context;
import android.text.TextUtils;

import com.elveza.account.AccountCache;
import com.elveza.account.AccountManager;
import com.elveza.account.response.PhoneBindChecker;
import com.elveza.android.broadcast.ConnectReceiver;
import com.elveza.android.broadcast.UnLockedScreenReceiver;
import com.elveza.android.message.MessageCountManager;
import com.elveza.android.sdk.net.socket.PermissionManager2;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.log.LogUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.config.AccountConfig;
import com.elveza.stock.selfstock.SelfStockConfig;
import com.elveza.stock.selfstock.manager.SelfStockManager;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import java.io.File;

public class AppSession {

    /**
     * Both portrait sizes start at 0, and nothing in this class assigns them.
     */
    public static int portraitScreenWidth = 0;

    public static int portraitScreenHeight = 0;

    /** The width of the device's screen in pixels. */
    public static int screenWidth = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;

    /**
     * 网络状态监听器
     */
    public static ConnectReceiver connectReceiver;
    /**
     * LauncherApplication.onCreate assigns this, and connectReceiver, only when it runs in the
     * main process.
     */
    public static UnLockedScreenReceiver unlockedScreenReceiver;

    /**
     * 记录App是否正在退出中
     */
    private static boolean exiting = false;

    public static boolean isExiting() {
        return exiting;
    }

    public static void setExiting(boolean exiting) {
        AppSession.exiting = exiting;
    }

    public static void exitClient() {
        Logger.info("MyApp",
                "login exitClient mUser uid=" + PhoneBindChecker.getUid());

        StockDataBaseHelper.getInstance().reset();

        LogUtils.enabled = false;

        // The context throws IllegalArgumentException for a receiver it does not hold; that
        // exception is swallowed so the exit continues.
        try {
            AppContext.get().unregisterReceiver(connectReceiver);
            AppContext.get().unregisterReceiver(unlockedScreenReceiver);
        } catch (IllegalArgumentException e) {
            // 接收器未注册时忽略
        }
    }


    /** The saved sign-in was refused at start: the user is signed out (and is asked to sign in again). */
    public static void onAutoLoginError() {
        exitLoginStatus();
    }

    public static void exitLoginStatus() {
        try {
            // A failure here is ignored so that the local sign-out steps below still run.
            PermissionManager2.reLogin2();
        } catch (Exception e) {
        }
        // commit writes synchronously, so the cleared sid and counters are on disk before the
        // later steps run.
        AppContext.get().getSharedPreferences("eastmoney", Context.MODE_PRIVATE).edit().putInt("UseCount", 0).putString("callcenter_curpos", "").putString("sid", "").commit();
        if (!TextUtils.isEmpty(AccountConfig.modifiedAvatarPath.get())) {
            File avaterFile = new File(AccountConfig.modifiedAvatarPath.get());
            if (avaterFile != null && avaterFile.exists()) {
                avaterFile.delete();
            }
        }
        AccountConfig.modifiedAvatarPath.update("");
        AccountConfig.modifiedAvatarTiggerTime.update(System.currentTimeMillis());
        // Order matters: self-stock data is cleared and the uid is logged while
        // AccountManager.currentUser still refers to the user being signed out. Only then is the
        // login flag dropped, the cache cleared and self-stock rebuilt for the signed-out state.
        SelfStockManager.getInstance().clearDatas(AccountManager.currentUser.getUID());
        Logger.info("MyApp",
                "login: exitLoginStatus uid=" + AccountManager.currentUser.getUID());
        AccountManager.setLoginFlag(false);
        AccountCache.clear();
        SelfStockManager.getInstance().initSelfStock();
        com.elbbbird.android.socialsdk.SocialSDK.revoke(AppContext.get());
        AppContext.get().getSharedPreferences("usermsgcount", Context.MODE_PRIVATE).edit().clear().commit();
        AppContext.get().getSharedPreferences("usermessage", Context.MODE_PRIVATE).edit().putString("key_user_message", "").commit();
        AppContext.get().getSharedPreferences("news_user_id", Context.MODE_PRIVATE).edit().putString("user_id", "out").commit();
        AppContext.get().getSharedPreferences("news_sp", Context.MODE_PRIVATE).edit().putBoolean("issynccollectnews", true)
                .putBoolean("issyncnewschannels", true).commit();

        MessageCountManager.resetCounts();
        MessageCountManager.clearCache();
        MessageCountManager.reload();
        SelfStockConfig.needSync = true;//需要执行同步自选动作
    }
}
