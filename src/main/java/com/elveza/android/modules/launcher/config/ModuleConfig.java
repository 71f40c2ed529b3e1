/*
 * Starts ModuleRouter with the application, registers the app's modules and several services built
 * inline, and calls markReady last. The download service hands out a new DownloadRequest for each
 * address. The stock service's preload reads the database info from StockDataBaseHelper. StockApi
 * answers US realtime permission through USRealtimeQuotePermission, and TestPageApi opens
 * NewConfigureActivity in a new task.
 */
package com.elveza.android.modules.launcher.config;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elveza.android.activity.configactivity.NewConfigureActivity;
import com.elveza.android.util.USRealtimeQuotePermission;
import com.elveza.debug.api.TestPageApi;
import com.elveza.stock.api.StockApi;

import com.elveza.android.account.module.AccountModule;
import com.elveza.android.berlin.LauncherModule;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.module.download.api.DownloadRequest;
import com.elveza.android.module.download.api.DownloadService;
import com.elveza.android.lib.modules.service.ServiceCreator;
import com.elveza.android.trade.module.TradeModule;
import com.elveza.stock.module.StockModule;
import com.elveza.android.news.NewsModule;
import com.elveza.android.gubainfo.module.GubaModule;
import com.elveza.android.gubainfo.module.GubaQaModule;
import com.elveza.modules.api.QaModule;
import com.elveza.stock.service.StockModuleService;
import com.elveza.stock.stockquery.StockDataBaseHelper;

/**
 * The app's modules, registered with ModuleRouter at start: each module registers its services
 * and the navigator that opens its screens.
 */
public final class ModuleConfig {

    private ModuleConfig() {
    }

    public static void init(Application application) {
        // init runs before any registration and markReady after all of them, so new modules belong
        // between the two.
        ModuleRouter.init(application);
        ModuleRouter.register(new LauncherModule());
        ModuleRouter.register(new AccountModule());
        ModuleRouter.register(new StockModule());
        ModuleRouter.register(new com.elveza.android.berlin.h5.H5Module());
        ModuleRouter.registerService(DownloadService.class, new DownloadService() {
            @Override
            public DownloadRequest setUrl(String url) {
                return new DownloadRequest(url);
            }
        });
        ModuleRouter.register(new TradeModule());
        // Unlike the other services, this one is registered as a ServiceCreator whose create()
        // builds it, not as a ready instance.
        ModuleRouter.registerService(StockModuleService.class, new ServiceCreator<StockModuleService>() {
            @Override
            protected StockModuleService create() {
                return new StockModuleService() {
                    @Override
                    public void preload() {
                        StockDataBaseHelper.getInstance().getDBInfo();
                    }
                };
            }
        });
        ModuleRouter.registerService(StockApi.class, new StockApi() {
            @Override
            public boolean hasUsRealtimePermission() {
                return USRealtimeQuotePermission.hasUSRealtimeQuotePermission();
            }
        });
        ModuleRouter.registerService(TestPageApi.class, new TestPageApi() {
            @Override
            public Intent getTestPageIntent(Context context) {
                // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an
                // activity, such as the application.
                return new Intent(context, NewConfigureActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        });
        ModuleRouter.register(new NewsModule());
        ModuleRouter.register(new com.elveza.android.porfolio.PfModule());
        ModuleRouter.registerService(QaModule.class, new GubaQaModule());
        ModuleRouter.register(new GubaModule());
        ModuleRouter.markReady();
    }
}
