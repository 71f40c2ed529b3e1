package com.elveza.android.quicktrade.entry.route.builder;

import com.elveza.android.quicktrade.entry.route.action.TradeRouteBuilder;
import com.elveza.my.TradeEntryCommonItem;

/**
 * The route of a trade menu entry, as {@link TradeRouteBuilder} builds it.
 */
public class RouteBuilder extends TradeRouteBuilder {

    public RouteBuilder(TradeEntryCommonItem item) {
        super(item);
    }

    public RouteBuilder parse() {
        prepare();
        return this;
    }
}
