package com.elveza.home.config;

import com.elveza.my.TradeEntryCommonItem;
import com.elveza.my.TradeEntryGridItem;
import com.elveza.my.TradeEntryListItem;

import java.util.List;

/**
 * The {@link EntryProcessor} of the trade home's menus under the names the credit trade home
 * calls.
 */
public interface TradeEntryHelper extends EntryProcessor {
    default List<TradeEntryGridItem> filterGridItems(List<TradeEntryGridItem> items, boolean skipHidden) {
        return filterGrid(items, skipHidden);
    }

    default List<List<? extends TradeEntryCommonItem>> filterListGroups(List<List<TradeEntryListItem>> groups, boolean skipHidden) {
        return filterList(groups, skipHidden);
    }
}
