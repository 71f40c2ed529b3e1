/*
 * Filters trade menu entries for display. Grid entries come back as a flat list and list entries
 * by group, each kept only when shown accepts it. New lists are returned, and a null input yields
 * an empty list.
 */
package com.elveza.android.quicktrade.entry;

import com.elveza.home.config.EntryProcessor;
import com.elveza.my.TradeEntryCommonItem;
import com.elveza.my.TradeEntryGridItem;
import com.elveza.my.TradeEntryListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaves out the menu entries that are hidden or have no link, and the groups that end up empty.
 */
public class EntryProcessorImpl implements EntryProcessor {

    /**
     * An entry is kept only with a non-empty link. When skipHidden is set, an entry with mHide "1"
     * is also dropped, and a null entry is always dropped.
     */
    private static boolean shown(TradeEntryCommonItem item, boolean skipHidden) {
        if (item == null) {
            return false;
        }
        boolean hidden = "1".equals(item.getmHide());
        boolean linked = item.getmLinkUrl() != null && !item.getmLinkUrl().isEmpty();
        return linked && !(skipHidden && hidden);
    }

    @Override
    public List<TradeEntryGridItem> filterGrid(List<TradeEntryGridItem> items, boolean skipHidden) {
        List<TradeEntryGridItem> result = new ArrayList<TradeEntryGridItem>();
        if (items != null) {
            for (TradeEntryGridItem item : items) {
                if (shown(item, skipHidden)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    @Override
    public List<List<? extends TradeEntryCommonItem>> filterList(List<List<TradeEntryListItem>> groups, boolean skipHidden) {
        List<List<? extends TradeEntryCommonItem>> result = new ArrayList<List<? extends TradeEntryCommonItem>>();
        if (groups != null) {
            for (List<TradeEntryListItem> group : groups) {
                List<TradeEntryListItem> kept = new ArrayList<TradeEntryListItem>();
                if (group != null) {
                    for (TradeEntryListItem item : group) {
                        if (shown(item, skipHidden)) {
                            kept.add(item);
                        }
                    }
                }
                // A null group, or one whose entries are all dropped, is left out rather than
                // added empty, so [[a],[hidden b]] with skipHidden becomes [[a]].
                if (!kept.isEmpty()) {
                    result.add(kept);
                }
            }
        }
        return result;
    }
}
