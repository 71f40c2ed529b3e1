package com.elveza.android.quick.trade.entry.route;

import com.elveza.android.quicktrade.entry.route.action.TradeRouteBuilder;
import com.elveza.my.TradeEntryCommonItem;

/**
 * The route of a trade menu entry of the List kind, as {@link TradeRouteBuilder} builds it.
 */
public class ListRouteBuilder extends TradeRouteBuilder {

    public ListRouteBuilder(TradeEntryCommonItem item) {
        super(item);
        prepare();
    }
}
