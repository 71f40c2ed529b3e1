package com.elveza.android.quicktrade.entry.route.action;

import android.content.Context;
import android.os.Bundle;

import com.elveza.android.quicktrade.TradeRoute;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.util.CustomURL;
import com.elveza.my.TradeEntryCommonItem;
import com.elveza.service.trade.common.UserInfo;

/**
 * Builds the route of a trade menu entry: when the entry needs a logged-in account and none is,
 * the route opens the trade login first; otherwise it opens the entry's link.
 */
public class TradeRouteBuilder extends TradeRoute.Builder {

    public TradeRouteBuilder() {
        super();
    }

    public TradeRouteBuilder(TradeEntryCommonItem item) {
        super(item);
    }

    /** Makes the route open its link (after the login when needed). */
    public TradeRouteBuilder prepare() {
        enableCustom();
        return this;
    }

    public TradeRouteBuilder resolve() {
        return prepare();
    }

    public TradeRouteBuilder parse() {
        return prepare();
    }

    public TradeRoute build() {
        return build2();
    }

    public TradeRoute getRoute() {
        return build();
    }

    @Override
    protected void customize(TradeRoute route) {
        route.addInterceptor(new TradeRoute.RouteInterceptor() {
            @Override
            public boolean intercept(TradeRoute route, Context context) {
                if (route.isLoginRequired() && !UserInfo.getInstance().isUserAvailable()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", route.getProcessedUrl());
                    ModuleRouter.open(context, AppModuleConstants.TRADE, "login", bundle);
                    return true;
                }
                return false;
            }
        });
        route.addInterceptor(new TradeRoute.RouteInterceptor() {
            @Override
            public boolean intercept(TradeRoute route, Context context) {
                return route.getProcessedUrl() != null && CustomURL.handle(route.getProcessedUrl());
            }
        });
    }
}
