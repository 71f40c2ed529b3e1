package com.elveza.my;

/**
 * An entry of the trade menu's grid (icon and name).
 */
public class TradeEntryGridItem extends TradeEntryCommonItem {
}
