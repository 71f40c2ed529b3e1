package com.elveza.home.config;

import com.elveza.my.TradeEntryCommonItem;
import com.elveza.my.TradeEntryGridItem;
import com.elveza.my.TradeEntryListItem;

import java.util.List;

/**
 * Prepares the trade home's menus for showing: the entries that are hidden, or that this app
 * can't open, are left out (and groups left empty with them).
 */
public interface EntryProcessor {
    List<TradeEntryGridItem> filterGrid(List<TradeEntryGridItem> items, boolean skipHidden);

    List<List<? extends TradeEntryCommonItem>> filterList(List<List<TradeEntryListItem>> groups, boolean skipHidden);
}
