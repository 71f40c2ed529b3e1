package com.elveza.android.tradeentry.core.route.builder;

import com.elveza.my.TradeEntryCommonItem;

/**
 * The route of a trade menu entry as the credit trade home names its builder; it is built as
 * {@link com.elveza.android.quicktrade.entry.route.action.TradeRouteBuilder} builds it.
 */
public class TradeRouteBuilder extends com.elveza.android.quicktrade.entry.route.action.TradeRouteBuilder {

    public TradeRouteBuilder(TradeEntryCommonItem item) {
        super(item);
    }
}
