package com.elveza.android.trade.fragment.credit;

import android.os.Bundle;
import android.text.TextUtils;

import com.elveza.android.trade.fragment.TradeTabBottomFragment;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.credit.CreditProduct;
import com.elveza.service.trade.req.credit.HoldingsRequestBuilder;
import com.elveza.service.trade.response.credit.HoldingsResponse;

import java.util.List;

/**
 * Under the credit buy and sell pages: the credit holdings and the day's credit entrusts, one tab
 * each, or the tabs the page names ("BUNDLE_KEY_TAB_TITLE_LIST", "BUNDLE_KEY_TAB_CLASS_LIST"). It
 * keeps the credit holdings' cost prices, which the price keyboard offers for the stock entrusted
 * ({@link #getBottomText}). The page it sits under is the argument "source_to_position".
 */
public class CreditTradeTabBottomFragment extends TradeTabBottomFragment {

    @SuppressWarnings("unchecked")
    @Override
    protected String[] getTabTitles() {
        Bundle args = getArguments();
        return args != null && args.containsKey("BUNDLE_KEY_TAB_CLASS_LIST")
                ? ((List<String>) args.getSerializable("BUNDLE_KEY_TAB_TITLE_LIST")).toArray(new String[0])
                : super.getTabTitles();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected String[] getPageClassNames() {
        Bundle args = getArguments();
        if (args == null || !args.containsKey("BUNDLE_KEY_TAB_CLASS_LIST")) {
            return new String[]{CreditTabHoldFragment.class.getName(), CreditTabDailyEntrustFragment.class.getName()};
        }
        List<Class<?>> pages = (List<Class<?>>) args.getSerializable("BUNDLE_KEY_TAB_CLASS_LIST");
        String[] names = new String[pages.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = pages.get(i).getName();
        }
        return names;
    }

    /** The cost price of a held stock (its code), "" when it is not held. */
    public String getBottomText(String stockCode) {
        return getTabText(stockCode);
    }

    @Override
    protected void queryCostPrices() {
        sendRequest(new TradeNetworkRequest(new HoldingsRequestBuilder("", "", "").build(), 0, null));
    }

    @Override
    protected void completed(TradeResponse response) {
        if (response instanceof TradeNetworkResponse
                && ((TradeNetworkResponse) response).getHeader().getmMsgId() == 1205) {
            HoldingsResponse holdings = new HoldingsResponse((TradeNetworkResponse) response);
            if (holdings.isSuccess() && holdings.getProductList() != null) {
                costPrices.clear();
                for (CreditProduct p : holdings.getProductList()) {
                    if (!TextUtils.isEmpty(p.zqdm)) {
                        costPrices.put(p.zqdm, p.cbjg);
                    }
                }
            }
        }
    }
}
