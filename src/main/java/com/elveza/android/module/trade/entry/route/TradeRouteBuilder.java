package com.elveza.android.module.trade.entry.route;

import com.elveza.my.TradeEntryCommonItem;

/**
 * The route of a trade entry as the HK asset page names its builder; it is built as
 * {@link com.elveza.android.quicktrade.entry.route.action.TradeRouteBuilder} builds it.
 */
public class TradeRouteBuilder extends com.elveza.android.quicktrade.entry.route.action.TradeRouteBuilder {

    public TradeRouteBuilder(TradeEntryCommonItem item) {
        super(item);
    }
}
