package com.elveza.home.config;

import com.elveza.my.TradeEntryCommonItem;

import org.json.JSONArray;

import java.util.List;

/**
 * Reads the entries of a menu from the trade configuration.
 */
public interface EntryItemParser {
    /** The entries of a menu; the hidden ones are left out when asked. */
    List<? extends TradeEntryCommonItem> parseItems(JSONArray menu, boolean skipHidden);
}
