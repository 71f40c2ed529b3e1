/*
 * Declares how the app reaches a trading module. Its members cover availability and login checks,
 * launching trade screens, the Activity and Fragment classes for each screen, server and app
 * credentials, and notice dialogs reported through TradeNoticeCallback. The default methods at the
 * end do nothing but forward to abstract members. Implementers therefore supply only the abstract
 * methods, and the alternate names follow automatically. The interface itself enforces no call
 * order.
 */
package com.elveza.android.trade.entry;

import android.content.Context;

/**
 * 交易模块统一入口接口
 */
public interface TradeEntry {
    boolean isTradeAvailable();

    String getVersionName();

    boolean isStarted();

    boolean checkPermission(Context context, TradeNoticeCallback callback);

    void launchTrade(Context context);

    void launchTradeWithListener(Context context, TradeNoticeCallback callback);

    void launchTradeWithArgs(Context context, String finishName, String className, String startArgs);

    boolean tryStart(Context context, TradeNoticeCallback callback);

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

    void showDialog(Context context, TradeNoticeCallback callback);

    boolean isRealTrade();

    boolean isTradeEnabled();

    boolean isUserAvailable();

    String getCustomId();

    String getKeyFunc();

    Class getThunderSellBuyFragment();

    void saveTradeFuncNumber(Context context, String funcID, String customName, String keyFunc);

    boolean isHkRealTimeQuoteAvailable();

    String getTradeConfigUrl();

    Class getTreasuryBondsAntiRepoFragment();

    Class getGgtThunderBuyFragment();

    Class getGgtThunderSellFragment();

    Class getCreditBuyGuaranteeFragment();

    Class getCreditBuyRepayFragment();

    Class getCreditSellGuaranteeFragment();

    Class getCreditSellLendFragment();

    Class getCreditSellRepayFragment();

    Class getCreditRevokeFragment();

    void openHkNewStock(Context context);

    boolean hasUser();

    boolean isHkUserAvailable();

    boolean hasHkUser();

    String getHkFundId();

    Class getHkThunderBuyFragment();

    Class getHkThunderSellFragment();

    Class getCreditBuyFinancingFragment();

    Class getLandThunderBuyFragment();

    Class getLandThunderSellFragment();

    Class getThunderCancelOrderFragment();

    Class getHkThunderRevokeFragment();

    String getTradeUrl();

    void showANotice(Context context, TradeNoticeCallback callback);

    boolean showANoticeIfNeeded(Context context, TradeNoticeCallback callback);

    void showHkNotice(Context context, TradeNoticeCallback callback);

    boolean showHkNoticeIfNeeded(Context context, TradeNoticeCallback callback);

    void checkTradeNotice(Context context);

    boolean isCreditTradeEnabled();

    // The names below are the ones the app's screens call; each stands for a member above.

    default boolean isTradeUserAvailable() {
        // isTradeUserAvailable and isLoggedIn both forward to isUserAvailable, so they always
        // return the same value.
        return isUserAvailable();
    }

    default boolean isLoggedIn() {
        return isUserAvailable();
    }

    /**
     * Forwards to hasUser, so it follows whatever that implementation reports.
     */
    default boolean hasAnyTradeAccount() {
        return hasUser();
    }

    /**
     * Returns exactly what getCustomId returns.
     */
    default String getCurrentTradeCustomID() {
        return getCustomId();
    }

    /**
     * The Hong Kong pair forwards to isHkUserAvailable and hasHkUser, not to the mainland checks
     * above.
     */
    default boolean isHKUSATradeUserAvailable() {
        return isHkUserAvailable();
    }

    default boolean hasAnyHKUSATradeAccount() {
        return hasHkUser();
    }

    /**
     * Maps to getThunderSellBuyFragment, so one fragment class serves under both names.
     */
    default Class getTradeFragmentClass() {
        return getThunderSellBuyFragment();
    }

    /**
     * Maps to the treasury bond reverse-repo fragment. No other fund fragment is involved.
     */
    default Class getFundTradeFragmentClass() {
        return getTreasuryBondsAntiRepoFragment();
    }

    default Class getCancelOrderFragmentClass() {
        return getThunderCancelOrderFragment();
    }

    /**
     * getHkTradeBuy and getHkTradeSell forward to the Ggt fragments, while the HkUsa names below
     * forward to the HkThunder ones. Swapping the two groups would open a different screen.
     */
    default Class getHkTradeBuyFragmentClass() {
        return getGgtThunderBuyFragment();
    }

    default Class getHkTradeSellFragmentClass() {
        return getGgtThunderSellFragment();
    }

    default Class getHkUsaBuyFragmentClass() {
        return getHkThunderBuyFragment();
    }

    default Class getHkUsaSellFragmentClass() {
        return getHkThunderSellFragment();
    }

    /**
     * Forwards to getHkThunderRevokeFragment, the same family as the HkUsa buy and sell names.
     */
    default Class getHkUsaCancelOrderFragmentClass() {
        return getHkThunderRevokeFragment();
    }

    /**
     * Margin buy maps to the financing fragment, while the credit buy name below maps to the
     * guarantee fragment.
     */
    default Class getMarginBuyFragmentClass() {
        return getCreditBuyFinancingFragment();
    }

    default Class getCreditBuyFragmentClass() {
        return getCreditBuyGuaranteeFragment();
    }

    /**
     * Buy-to-repay forwards to getCreditBuyRepayFragment.
     */
    default Class getBuyToRepayFragmentClass() {
        return getCreditBuyRepayFragment();
    }

    default Class getCreditSellFragmentClass() {
        return getCreditSellGuaranteeFragment();
    }

    /**
     * Short selling forwards to the lend fragment, while credit sell forwards to the guarantee
     * fragment above.
     */
    default Class getShortSellFragmentClass() {
        return getCreditSellLendFragment();
    }

    default Class getSellToRepayFragmentClass() {
        return getCreditSellRepayFragment();
    }

    /**
     * Credit order cancelling forwards to getCreditRevokeFragment.
     */
    default Class getCreditCancelOrderFragmentClass() {
        return getCreditRevokeFragment();
    }
}
