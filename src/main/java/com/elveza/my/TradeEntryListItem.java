package com.elveza.my;

/**
 * An entry of the trade menu's list (name and a short text).
 */
public class TradeEntryListItem extends TradeEntryCommonItem {
}
