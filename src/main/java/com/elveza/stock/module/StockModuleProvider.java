package com.elveza.stock.module;

import android.app.Activity;

import com.elveza.plugin.PluginCallback;

/** Gives the home screen its stock tabs: the self-selected stocks and the quotes. */
public interface StockModuleProvider {

    PluginCallback createStockPlugin(Activity activity);

    PluginCallback createQuotePlugin(Activity activity);
}
