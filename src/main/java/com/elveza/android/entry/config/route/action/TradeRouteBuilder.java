package com.elveza.android.entry.config.route.action;

import com.elveza.my.TradeEntryCommonItem;

/**
 * The route of a configured trade entry as the HK connect holdings name its builder; it is built
 * as {@link com.elveza.android.quicktrade.entry.route.action.TradeRouteBuilder} builds it.
 */
public class TradeRouteBuilder extends com.elveza.android.quicktrade.entry.route.action.TradeRouteBuilder {

    public TradeRouteBuilder(TradeEntryCommonItem item) {
        super(item);
    }
}
