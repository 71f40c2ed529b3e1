/*
 * Implements TradeEntry by forwarding its calls to shared singletons: UserInfo and
 * TradeLocalManager for the A-share account, HkTradeAccountManager and HkTradeLocalManager for the
 * Hong Kong account, TradeConfigManager, HomeConfigManager and HomeConfig2 for configured entries
 * and URLs, and NoticeUtils for risk notices. Getters named for fragments hand back a class and
 * leave creating and hosting it to the caller. Route methods look up a configured
 * TradeEntryCommonItem by key, build a TradeRoute from it and act only when the build produced
 * one. The later members delegate to the earlier ones, so changing an early method changes its
 * aliases too; the class holds no fields.
 */
package com.elveza.android.trade.bridge;

import android.content.Context;

import com.elveza.android.common.fragment.HkThunderBuyFragment;
import com.elveza.android.common.fragment.HkThunderRevokeFragment;
import com.elveza.android.common.fragment.HkThunderSellFragment;
import com.elveza.android.message.layerednotic.NoticeUtils;
import com.elveza.android.quick.trade.entry.route.GridRouteBuilder;
import com.elveza.android.quick.trade.entry.route.ListRouteBuilder;
import com.elveza.android.quicktrade.TradeRoute;
import com.elveza.android.trade.entry.TradeEntry;
import com.elveza.android.trade.entry.TradeNoticeCallback;
import com.elveza.android.trade.fragment.LandTradeThunderBuyFragment;
import com.elveza.android.trade.fragment.LandTradeThunderSellFragment;
import com.elveza.android.trade.fragment.TradeThunderCancelOrderFragment;
import com.elveza.android.trade.fragment.TradeThunderSellBuyFragment;
import com.elveza.android.trade.fragment.TreasuryBondsAntiRepoTradeThunderFragment;
import com.elveza.android.trade.fragment.credit.CreditThunderBuyFinancingFragment;
import com.elveza.android.trade.fragment.credit.CreditThunderBuyGuaranteeFragment;
import com.elveza.android.trade.fragment.credit.CreditThunderBuyRepayFragment;
import com.elveza.android.trade.fragment.credit.CreditThunderRevokeFragment;
import com.elveza.android.trade.fragment.credit.CreditThunderSellGuaranteeFragment;
import com.elveza.android.trade.fragment.credit.CreditThunderSellLendFragment;
import com.elveza.android.trade.fragment.credit.CreditThunderSellRepayFragment;
import com.elveza.android.trade.fragment.ggt.GGTTradeThunderBuyFragment;
import com.elveza.android.trade.fragment.ggt.GGTTradeThunderSellFragment;
import com.elveza.android.util.AppContext;
import com.elveza.home.config.HomeConfig2;
import com.elveza.home.config.HomeConfigManager;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.my.TradeEntryCommonItem;
import com.elveza.service.hk.trade.bean.HkUser;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;
import com.elveza.service.hk.trade.manager.HkTradeLocalManager;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;

import java.util.LinkedHashMap;

/**
 * 交易功能跳转模块实现
 */
public class TradeModuleImpl implements TradeEntry {
    @Override
    public boolean isUserAvailable() {
        return UserInfo.getInstance().isUserAvailable();
    }

    @Override
    public String getCustomId() {
        return UserInfo.getInstance().getCustomID();
    }

    @Override
    public String getKeyFunc() {
        return UserInfo.getInstance().getKeyFunc();
    }

    /**
     * Returns the class object only; the caller instantiates and hosts the fragment.
     */
    @Override
    public Class getThunderSellBuyFragment() {
        return TradeThunderSellBuyFragment.class;
    }

    /**
     * Passes the three strings to TradeLocalManager in the same order; launchTradeWithArgs reuses
     * this under its own argument names.
     */
    @Override
    public void saveTradeFuncNumber(Context context, String funcID, String customName, String keyFunc) {
        TradeLocalManager.saveTradeFuncNumber(context,funcID, customName,keyFunc);
    }

    /**
     * True when the current Hong Kong user carries the flag value "1", or when a stored account
     * grant time falls within the last 30 days; any exception along the way gives false.
     */
    @Override
    public boolean isHkRealTimeQuoteAvailable() {
        try {
            // If getUser() returns null, the NullPointerException here lands in the catch and the
            // method answers false without trying the grant-time test.
            if ("1".equals(HkTradeAccountManager.getInstance().getUser().getmSfhqsshq())) {
                return true;
            }
            // Grant time in milliseconds since the epoch, read from local storage; zero or less
            // counts as never granted in the test below.
            long hkAccountGrantTime = HkTradeLocalManager.getAccountTime(AppContext.getContext());
            long curTime = System.currentTimeMillis();
            long diff = curTime - hkAccountGrantTime;

            // The window is 30 × 24 × 3600 × 1000 = 2,592,000,000 ms; the L suffix keeps the
            // product in long, since it exceeds the int maximum of 2,147,483,647. A grant 10 days
            // back gives diff 864,000,000 and passes; a grant time in the future gives diff ≤ 0
            // and fails.
            if (hkAccountGrantTime > 0 && diff > 0 && diff <= (30L * 24 * 3600 * 1000)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public String getTradeConfigUrl() {
        return HomeConfigManager.getInstance().getTradeConfigUrl();
    }

    @Override
    public Class getTreasuryBondsAntiRepoFragment() {
        return TreasuryBondsAntiRepoTradeThunderFragment.class;
    }

    @Override
    public Class getGgtThunderBuyFragment() {
        return GGTTradeThunderBuyFragment.class;
    }

    @Override
    public Class getGgtThunderSellFragment() {
        return GGTTradeThunderSellFragment.class;
    }

    @Override
    public Class getCreditBuyGuaranteeFragment() {
        return CreditThunderBuyGuaranteeFragment.class;
    }

    @Override
    public Class getCreditBuyRepayFragment() {
        return CreditThunderBuyRepayFragment.class;
    }

    @Override
    public Class getCreditSellGuaranteeFragment() {
        return CreditThunderSellGuaranteeFragment.class;
    }

    @Override
    public Class getCreditSellLendFragment() {
        return CreditThunderSellLendFragment.class;
    }

    @Override
    public Class getCreditSellRepayFragment() {
        return CreditThunderSellRepayFragment.class;
    }

    @Override
    public Class getCreditRevokeFragment() {
        return CreditThunderRevokeFragment.class;
    }

    @Override
    public void openHkNewStock(Context context) {
        // Looks up the configured grid entry by key and prepares the route before building it; if
        // the build yields null, nothing opens and no error is shown.
        TradeEntryCommonItem noticeNewStockItem = TradeConfigManager.getInstance().lookUpItem("grid_hk_newstock");
        TradeRoute noticeNewStockRoute = new GridRouteBuilder(noticeNewStockItem).prepare().build();
        if(noticeNewStockRoute!=null)
            noticeNewStockRoute.open(context);
    }

    @Override
    public boolean hasUser() {
        // Checks for any stored A-share account in UserInfo's map; a null map and an empty map
        // both give false.
        LinkedHashMap<String, User> aHashMap=UserInfo.getInstance().getUserHashMap();
        return aHashMap!=null&&!aHashMap.isEmpty();
    }

    @Override
    public boolean isHkUserAvailable() {
        return HkTradeAccountManager.getInstance().isUserAvailable();
    }

    @Override
    public boolean hasHkUser() {
        // Same test as hasUser, run against the Hong Kong account map.
        LinkedHashMap<String, HkUser> hkHashMap= HkTradeAccountManager.getInstance().getUserHashMap();
        return hkHashMap!=null&&!hkHashMap.isEmpty();
    }
    @Override
    public String getHkFundId() {
        return HkTradeAccountManager.getInstance().getCurrentFundId();
    }

    @Override
    public Class getHkThunderBuyFragment() {
        return HkThunderBuyFragment.class;
    }

    @Override
    public Class getHkThunderSellFragment() {
        return HkThunderSellFragment.class;
    }


    @Override
    public Class getCreditBuyFinancingFragment() {
        return CreditThunderBuyFinancingFragment.class;
    }

    @Override
    public Class getLandThunderBuyFragment() {
        return LandTradeThunderBuyFragment.class;
    }

    @Override
    public Class getLandThunderSellFragment() {
        return LandTradeThunderSellFragment.class;
    }

    @Override
    public Class getThunderCancelOrderFragment() {
        return TradeThunderCancelOrderFragment.class;
    }

    @Override
    public Class getHkThunderRevokeFragment() {
        return HkThunderRevokeFragment.class;
    }

    @Override
    public String getTradeUrl() {
        // Reads the static field directly rather than through HomeConfig2.getInstance(), so it
        // returns whatever the field holds at call time.
        return HomeConfig2.tradeUrl;
    }

    @Override
    public void showANotice(Context context, TradeNoticeCallback callback) {
         // Shows notice 1 for the A market without checking whether it was shown before; the
         // callback is handed to NoticeUtils unchanged.
         NoticeUtils.getInstance().showNotice(context,1,true,NoticeUtils.MarketType.A,callback);
    }

    @Override
    public boolean showANoticeIfNeeded(Context context, TradeNoticeCallback callback) {
        // The id given to isNoticeShown must match the one given to showNotice; the return value
        // tells the caller whether a notice was just shown, so false means it had been shown
        // already.
        if(!NoticeUtils.getInstance().isNoticeShown(1)) {
            NoticeUtils.getInstance().showNotice(context, 1,true, NoticeUtils.MarketType.A,callback);
            return true;
        }
        return false;
    }

    @Override
    public void showHkNotice(Context context, TradeNoticeCallback callback) {
        // Hong Kong counterpart of showANotice, using notice id 103 and MarketType.HK.
        NoticeUtils.getInstance().showNotice(context,103 ,true,NoticeUtils.MarketType.HK,callback);
    }

    @Override
    public boolean showHkNoticeIfNeeded(Context context, TradeNoticeCallback callback) {
        // Checks and shows id 103, mirroring showANoticeIfNeeded for the Hong Kong market.
        if(!NoticeUtils.getInstance().isNoticeShown(103)) {
            NoticeUtils.getInstance().showNotice(context,103,true,NoticeUtils.MarketType.HK,callback);
            return true;
        }
        return false;
    }

    @Override
    public void checkTradeNotice(Context context) {
        // Leaves the whole check to NoticeUtils; this class keeps no record of which notices were
        // shown.
        NoticeUtils.getInstance().checkNotice(context);
    }

    @Override
    public boolean isCreditTradeEnabled() {
        // Looks up the configured list entry for credit trading; unlike openHkNewStock, the
        // builder is not prepared before build, and a null route is reported as disabled.
        TradeEntryCommonItem margatTrade = TradeConfigManager.getInstance().lookUpItem("list_rzrq");
        TradeRoute marketTrade = new ListRouteBuilder(margatTrade).build();
        if(marketTrade!=null)
            return marketTrade.isEnabled();
        else
            return false;
    }

    // TradeEntry names these members as well. Where a caller shows what one
    // means, it hands on to the member that does that job; a getter that nothing calls and that
    // no class answers gives null.

    @Override
    public boolean isTradeAvailable() {
        // Shares isUserAvailable's answer, as isStarted below also does.
        return isUserAvailable();
    }

    @Override
    public String getVersionName() {
        // Answers with the Hong Kong fund id from HkTradeAccountManager, not with an app version
        // string.
        return getHkFundId();
    }

    @Override
    public boolean isStarted() {
        return isUserAvailable();
    }

    @Override
    public boolean checkPermission(Context context, TradeNoticeCallback callback) {
        // True only when the A-market notice had not been shown and has just been shown; tryStart
        // gives the same result.
        return showANoticeIfNeeded(context, callback);
    }

    @Override
    public void launchTrade(Context context) {
        // Opens the Hong Kong new-stock grid route, which does nothing if the configured item
        // yields no route.
        openHkNewStock(context);
    }

    @Override
    public void launchTradeWithListener(Context context, TradeNoticeCallback callback) {
        showANotice(context, callback);
    }

    @Override
    public void launchTradeWithArgs(Context context, String finishName, String className, String startArgs) {
        // Maps finishName to funcID, className to customName and startArgs to keyFunc before
        // saving.
        saveTradeFuncNumber(context, finishName, className, startArgs);
    }

    @Override
    public boolean tryStart(Context context, TradeNoticeCallback callback) {
        return showANoticeIfNeeded(context, callback);
    }

    @Override
    public Class getQueryActivity() {
        // The query, entrust, position, fund, credit and order getters each return a fragment
        // class through the earlier getters, despite their Activity names.
        return getThunderSellBuyFragment();
    }

    @Override
    public Class getEntrustActivity() {
        return getHkThunderBuyFragment();
    }

    @Override
    public Class getPositionActivity() {
        return getHkThunderSellFragment();
    }

    @Override
    public Class getFundActivity() {
        return getTreasuryBondsAntiRepoFragment();
    }

    @Override
    public Class getCreditActivity() {
        return getCreditBuyFinancingFragment();
    }

    @Override
    public Class getOrderActivity() {
        return getThunderCancelOrderFragment();
    }

    @Override
    public Class getHomeActivity() {
        return null;
    }

    @Override
    public Class getTransferActivity() {
        return null;
    }

    @Override
    public Class getCapitalActivity() {
        return null;
    }

    @Override
    public Class getBankActivity() {
        return null;
    }

    @Override
    public Class getNewsActivity() {
        return null;
    }

    @Override
    public Class getHistoryActivity() {
        return null;
    }

    @Override
    public Class getIpoActivity() {
        return null;
    }

    @Override
    public Class getMarketActivity() {
        return null;
    }

    @Override
    public Class getStockActivity() {
        return null;
    }

    @Override
    public Class getSettingsActivity() {
        return null;
    }

    @Override
    public Class getDailyActivity() {
        return null;
    }

    @Override
    public void logout(Context context) {
        // Ends the trade login through UserInfo's loginOutAllFunc; no Hong Kong account call is
        // made here.
        UserInfo.getInstance().loginOutAllFunc();
    }

    @Override
    public boolean isSupported() {
        // Reports whether any A-share account is stored, through hasUser.
        return hasUser();
    }

    @Override
    public boolean hasUpdate() {
        // Answers with the Hong Kong user's availability.
        return isHkUserAvailable();
    }

    @Override
    public String getHost() {
        // Menu entry URL from TradeConfigManager, which differs from getServerUrl, whose value is
        // HomeConfig2.tradeUrl.
        return TradeConfigManager.getInstance().fetchListMenuEntryUrl();
    }

    @Override
    public String getServerUrl() {
        return getTradeUrl();
    }

    @Override
    public String getAppKey() {
        // getAppKey returns the customer id and getAppSecret returns the key func, both taken from
        // UserInfo.
        return getCustomId();
    }

    @Override
    public String getAppSecret() {
        return getKeyFunc();
    }

    @Override
    public void showDialog(Context context, TradeNoticeCallback callback) {
        showANotice(context, callback);
    }

    @Override
    public boolean isRealTrade() {
        // Same rule as isHkRealTimeQuoteAvailable, including the 30-day grant window.
        return isHkRealTimeQuoteAvailable();
    }

    @Override
    public boolean isTradeEnabled() {
        // Reads the enabled state of the credit trading route.
        return isCreditTradeEnabled();
    }
}
