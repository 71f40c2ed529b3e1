package com.elveza.android.tradeentry.core;

import com.elveza.android.quicktrade.entry.TradeEntryItemParser;
import com.elveza.home.config.TradeEntryFilter;

/** The trade menus' entry reader, under the name of the credit pages. */
public class DefaultTradeEntryFilter extends TradeEntryItemParser implements TradeEntryFilter {
}
