package com.elveza.home.config;

import com.elveza.my.TradeEntryCommonItem;

import org.json.JSONArray;

import java.util.List;

/** Reads the entries of a menu of the trade configuration, as the credit pages name it. */
public interface TradeEntryFilter extends EntryItemParser {

    /** The entries of a menu; the hidden ones are left out when asked. */
    default List<? extends TradeEntryCommonItem> filter(JSONArray menu, boolean skipHidden) {
        return parseItems(menu, skipHidden);
    }
}
