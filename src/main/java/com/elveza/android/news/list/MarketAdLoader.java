/*
 * Requests news with flags for the market ad slot and builds all four arguments from the
 * TradeEntry module fetched through ModuleRouter.
 */
package com.elveza.android.news.list;

import com.elveza.android.ad.AdTracker;
import com.elveza.android.display.model.SingleRequestModel;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.trade.entry.TradeEntry;
import com.elveza.config.ADConfig;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.sdk.home.bean.old.MarketAdResponse;

public class MarketAdLoader extends SingleRequestModel<MarketAdResponse> {
    public MarketAdLoader(ResponseCallback<MarketAdResponse> callback) {
        super(callback);
    }

    @Override
    protected HttpRequest createRequest() {
        // The module is looked up on each createRequest. Each request therefore picks up the
        // current trade availability and update flag, and the values that AdTracker.buildParam
        // pairs with the two fund ids from ADConfig.
        TradeEntry tradeEntry = ModuleRouter.get(TradeEntry.class);
        return NewsApiImpl.getInstance().getNewsWithFlags(
                AdTracker.buildParam(tradeEntry.getAppSecret(), ADConfig.fundId),
                tradeEntry.isTradeAvailable(),
                AdTracker.buildParam(tradeEntry.getVersionName(), ADConfig.hkFundId),
                tradeEntry.hasUpdate());
    }
}
