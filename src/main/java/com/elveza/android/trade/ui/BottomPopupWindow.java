package com.elveza.android.trade.ui;

/**
 * The choice that comes up from the bottom of a trade page (a {@link ListDialog}): its listener is
 * told the item chosen.
 */
public class BottomPopupWindow {

    public interface OnItemSelectedListener {
        void onItemSelected(String item);
    }
}
