/*
 * Registers the stock module's two pieces when the module is created. The first is a
 * StockModuleProvider service whose factories wrap an Activity in the self-stock or quote-home URL
 * handler. The second is a navigator for the quote module name, which handles two view names
 * itself and hands any other name to StockNavigator.openByName, returning that call's answer.
 */
package com.elveza.stock.module;

import com.elveza.android.activity.KLineConfigActivity;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elveza.android.QuoteHomeUrlHandler;
import com.elveza.android.SelfStockUrlHandler;
import com.elveza.android.lib.modules.Module;
import com.elveza.android.lib.modules.navigator.Navigator;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stocktable.activity.QuoteListActivity;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.plugin.PluginCallback;

/**
 * The stock module: the self-stock and quote tabs of the home screen, and the quote screens that
 * the app opens by the module name "quote" (a quote list for a dfcft://quotelist/... URL, the
 * K-line settings for dfcft://klineconfig, the stock-pick screens).
 */
public class StockModule extends Module {

    @Override
    protected void onCreate(Application application) {
        // Each call builds a new handler for the activity it is given.
        registerService(StockModuleProvider.class, new StockModuleProvider() {
            @Override
            public PluginCallback createStockPlugin(Activity activity) {
                return new SelfStockUrlHandler(activity);
            }

            @Override
            public PluginCallback createQuotePlugin(Activity activity) {
                return new QuoteHomeUrlHandler(activity);
            }
        });
        registerNavigator(AppModuleConstants.QUOTE, new Navigator() {
            @Override
            public boolean onStart(Context context, String viewName, Bundle extras) {
                if ("quoteList".equals(viewName)) {
                    String url = extras.getString("CONTEXT_KEY_INVOKE_URL");
                    Intent intent = new Intent(context, QuoteListActivity.class);
                    intent.putExtra("target_path", url == null ? "" : Uri.parse(url).getPath());
                    // The context need not be an Activity, and Android needs NEW_TASK to start an
                    // activity from any other kind of context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }
                if ("kLineConfig".equals(viewName)) {
                    context.startActivity(new Intent(context, KLineConfigActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                }
                return StockNavigator.openByName(context, viewName, extras);
            }
        });
    }
}
