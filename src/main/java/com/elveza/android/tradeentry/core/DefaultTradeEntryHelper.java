package com.elveza.android.tradeentry.core;

import com.elveza.android.quicktrade.entry.EntryProcessorImpl;
import com.elveza.home.config.TradeEntryHelper;

/**
 * The menus' filter of the credit trade home: the one of {@link EntryProcessorImpl}.
 */
public class DefaultTradeEntryHelper extends EntryProcessorImpl implements TradeEntryHelper {
}
