package com.elveza.android.quicktrade.menu;

import com.elveza.home.config.MenuConfigHelper;

/**
 * The menu helper of the trade homes (the HK connect home's grid and list).
 */
public class TradeMenuConfigHelper extends MenuConfigHelper {
}
