package com.elveza.android.stocktable.helper;

import com.elveza.android.util.PrefsUtil;

/**
 * The highlight on the level-2 entry, shown until the user has opened level-2 once.
 */
public class L2EntryHighlight {

    private static final String KEY = "l2_entry_highlight_cleared";

    public static boolean isHighlighted() {
        return !PrefsUtil.getBoolean(KEY, false);
    }

    public static void clear() {
        PrefsUtil.putBoolean(KEY, true);
    }
}
