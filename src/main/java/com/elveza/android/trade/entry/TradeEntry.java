package com.elveza.android.trade.entry;

import android.content.Context;

/**
 * 交易模块统一入口接口
 */
public interface TradeEntry {
    boolean isTradeAvailable();

    String getVersionName();

    boolean isStarted();

    /**
     * A boolean result and a callback are both given, so an outcome may be reported either way.
     */
    boolean checkPermission(Context context, TradeNoticeCallback callback);

    void launchTrade(Context context);

    void launchTradeWithListener(Context context, TradeNoticeCallback callback);

    void launchTradeWithArgs(Context context, String finishName, String className, String startArgs);

    boolean tryStart(Context context, TradeNoticeCallback callback);

    /**
     * These getters return raw Class, so nothing at compile time ensures the returned class is an
     * Activity.
     */
    Class getHomeActivity();

    Class getQueryActivity();

    Class getTransferActivity();

    Class getCapitalActivity();

    Class getEntrustActivity();

    Class getPositionActivity();

    Class getBankActivity();

    Class getNewsActivity();

    Class getOrderActivity();

    Class getHistoryActivity();

    Class getIpoActivity();

    Class getMarketActivity();

    Class getCreditActivity();

    Class getStockActivity();

    Class getFundActivity();

    Class getSettingsActivity();

    Class getDailyActivity();

    void logout(Context context);

    boolean isSupported();

    boolean hasUpdate();

    String getHost();

    String getServerUrl();

    String getAppKey();

    String getAppSecret();

    /**
     * Takes the same callback type as checkPermission, tryStart and launchTradeWithListener.
     */
    void showDialog(Context context, TradeNoticeCallback callback);

    boolean isRealTrade();

    boolean isTradeEnabled();
}
