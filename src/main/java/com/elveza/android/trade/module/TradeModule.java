package com.elveza.android.trade.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elveza.android.lib.h5.H5Manager;
import com.elveza.android.lib.h5.handler.H5Handler;
import com.elveza.android.lib.h5.provider.H5JsProvider;
import com.elveza.android.lib.h5.view.H5View;
import com.elveza.android.lib.modules.Module;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.lib.modules.navigator.Navigator;
import com.elveza.android.lib.modules.service.ServiceCreator;
import com.elveza.android.trade.activity.TradeLoginActivity;
import com.elveza.android.trade.entry.TradeEntry;
import com.elveza.android.trade.h5.TradeWebContract;
import com.elveza.android.trade.h5.TradeWebPresenter;
import com.elveza.android.urlbuild.AppModuleConstants;

/**
 * The trade's screens and service, opened through the router by the trade links
 * ("dfcft://quicktrade", "dfcft://tradelogin"...) and the stock page. Its views: the A-share trade
 * (none given), "login", "credit", "creditLogin", "hk", "hkLogin", "usa", "usaLogin". Each goes
 * to the entry screen of its market (which logs in and opens the page); the trade entries and
 * the {@link TradeEntry} service are looked up by class name, so a market whose screens are not in
 * the app is not opened (the A-share login falls back to its login screen). Every web page gets
 * the trade's JS methods ({@link TradeWebPresenter}).
 */
public class TradeModule extends Module {

    static final String A_ENTRY = "com.elveza.android.common.activity.TradeAEntryActivity";
    static final String CREDIT_ENTRY = "com.elveza.android.common.activity.TradeCreditEntryActivity";
    static final String HK_ENTRY = "com.elveza.android.common.activity.TradeHKEntryActivity";
    static final String USA_ENTRY = "com.elveza.android.common.activity.TradeUSAEntryActivity";
    static final String TRADE_ENTRY_SERVICE = "com.elveza.android.trade.bridge.TradeModuleImpl";

    @Override
    protected void onCreate(Application application) {
        registerNavigator(AppModuleConstants.TRADE, new Navigator() {
            @Override
            public boolean onStart(Context context, String viewName, Bundle extras) {
                String screen = screenOf(viewName);
                Intent intent = new Intent();
                if (exists(screen)) {
                    intent.setClassName(context, screen);
                } else if ("login".equals(viewName)) {
                    intent.setClass(context, TradeLoginActivity.class);
                } else {
                    return false;
                }
                if (extras != null) {
                    intent.putExtras(extras);
                    if (extras.getString("uri") != null) {
                        intent.setData(android.net.Uri.parse(extras.getString("uri")));
                    }
                }
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }
        });
        H5Manager.getInstance().addJsProvider(new H5JsProvider() {
            @Override
            public H5Handler create(H5View view) {
                return new TradeWebPresenter(view);
            }

            @Override
            public Class getH5JsMethodsClass() {
                return TradeWebContract.class;
            }
        });
        if (exists(TRADE_ENTRY_SERVICE)) {
            ModuleRouter.registerService(TradeEntry.class, new ServiceCreator<TradeEntry>() {
                @Override
                protected TradeEntry create() {
                    try {
                        return (TradeEntry) Class.forName(TRADE_ENTRY_SERVICE).newInstance();
                    } catch (Exception e) {
                        return null;
                    }
                }
            });
        }
    }

    /** The entry screen of a view. */
    static String screenOf(String viewName) {
        if (viewName == null || viewName.isEmpty() || "login".equals(viewName) || "trade".equals(viewName)) {
            return A_ENTRY;
        }
        if (viewName.startsWith("credit")) {
            return CREDIT_ENTRY;
        }
        if (viewName.startsWith("hk")) {
            return HK_ENTRY;
        }
        if (viewName.startsWith("usa")) {
            return USA_ENTRY;
        }
        return A_ENTRY;
    }

    static boolean exists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
