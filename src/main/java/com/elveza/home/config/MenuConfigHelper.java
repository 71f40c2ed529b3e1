package com.elveza.home.config;

import com.elveza.android.quicktrade.entry.EntryProcessorImpl;
import com.elveza.my.TradeEntryCommonItem;
import com.elveza.my.TradeEntryGridItem;
import com.elveza.my.TradeEntryListItem;

import java.util.List;

/**
 * The menus of a trade home as they are shown, under the names the HK connect home calls:
 * the entries of {@link EntryProcessorImpl} (hidden ones and those without a link left out).
 */
public class MenuConfigHelper extends EntryProcessorImpl {

    public List<TradeEntryGridItem> processGridItems(List<TradeEntryGridItem> items, boolean skipHidden) {
        return filterGrid(items, skipHidden);
    }

    public List<List<? extends TradeEntryCommonItem>> processListItems(List<List<TradeEntryListItem>> groups,
                                                                       boolean skipHidden) {
        return filterList(groups, skipHidden);
    }
}
