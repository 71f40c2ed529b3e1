/*
 * Turns a JSON menu array into grid entries filled by TradeConfigManager.item; a null menu gives
 * an empty list.
 */
package com.elveza.android.quicktrade.entry;

import com.elveza.home.config.EntryItemParser;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.my.TradeEntryGridItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a menu of the trade configuration as grid entries.
 */
public class TradeEntryItemParser implements EntryItemParser {

    @Override
    public List<TradeEntryGridItem> parseItems(JSONArray menu, boolean skipHidden) {
        List<TradeEntryGridItem> items = new ArrayList<TradeEntryGridItem>();
        for (int i = 0; menu != null && i < menu.length(); i++) {
            JSONObject o = menu.optJSONObject(i);
            // Members that are not JSON objects are skipped, so [{...}, 3] gives one entry.
            if (o == null) {
                continue;
            }
            TradeEntryGridItem item = TradeConfigManager.item(o, new TradeEntryGridItem());
            // Only mHide "1" with skipHidden drops an entry here; a missing link does not.
            if (!skipHidden || !"1".equals(item.getmHide())) {
                items.add(item);
            }
        }
        return items;
    }
}
