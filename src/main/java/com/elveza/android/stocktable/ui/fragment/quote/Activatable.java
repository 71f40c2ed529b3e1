package com.elveza.android.stocktable.ui.fragment.quote;

/**
 * A page that loads and refreshes its data only while it is active (shown to the user), and
 * stops when it is set inactive.
 */
public interface Activatable {
    void setActive(boolean active);
}
