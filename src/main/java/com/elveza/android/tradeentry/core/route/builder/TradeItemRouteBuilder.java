package com.elveza.android.tradeentry.core.route.builder;

import com.elveza.my.TradeEntryCommonItem;

/**
 * The route of a grid or list entry of the credit trade home: built as {@link TradeRouteBuilder}
 * builds it.
 */
public class TradeItemRouteBuilder extends TradeRouteBuilder {

    public TradeItemRouteBuilder(TradeEntryCommonItem item) {
        super(item);
    }
}
