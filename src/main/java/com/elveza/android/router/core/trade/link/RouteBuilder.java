package com.elveza.android.router.core.trade.link;

import com.elveza.android.quicktrade.entry.route.action.TradeRouteBuilder;
import com.elveza.home.config.HomeConfig2;

/**
 * The route of a trade page given by its path: under the trade pages' host when asked, opened
 * after the login when it needs one.
 */
public class RouteBuilder extends TradeRouteBuilder {

    private String path = "";
    private boolean tradeHost;

    public RouteBuilder() {
        super();
        setNative(false);
        prepare();
    }

    /** Whether the page opens with an animation; the trade pages open without one. */
    public RouteBuilder setAnimate(boolean animate) {
        return this;
    }

    public RouteBuilder setNeedLogin(boolean needLogin) {
        setLoginRequired(needLogin);
        return this;
    }

    public RouteBuilder setPath(String path) {
        this.path = path == null ? "" : path;
        return this;
    }

    /** The path is a page of the trade pages' server. */
    public RouteBuilder useTradeHost() {
        tradeHost = true;
        return this;
    }

    @Override
    public com.elveza.android.quicktrade.TradeRoute build() {
        setUrl(tradeHost ? HomeConfig2.tradeBaseUrl + path : path);
        return super.build();
    }
}
