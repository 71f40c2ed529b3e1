package com.elveza.android.quick.trade.entry.route;

import com.elveza.android.quicktrade.entry.route.action.TradeRouteBuilder;
import com.elveza.my.TradeEntryCommonItem;

/**
 * The route of a trade menu entry of the Grid kind, as {@link TradeRouteBuilder} builds it.
 */
public class GridRouteBuilder extends TradeRouteBuilder {

    public GridRouteBuilder(TradeEntryCommonItem item) {
        super(item);
        prepare();
    }
}
