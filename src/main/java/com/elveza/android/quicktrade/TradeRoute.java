/*
 * Describes one trade menu entry as a route. A route holds the original url, a processed url that
 * is either a native deep link or a web page wrapped in a deep link, and login and menu details.
 * Builder fills a route from explicit setters or from a server-supplied TradeEntryCommonItem,
 * choosing native or web by the app's version code. A route does no navigation itself: open and
 * navigate hand it to the registered interceptors in order until one reports it handled, so
 * without interceptors nothing happens.
 */
package com.elveza.android.quicktrade;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.elveza.android.util.DeviceInfo;
import com.elveza.my.TradeEntryCommonItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TradeRoute {


    private String menuName;

    /**
     * 是否需要登录
     */
    private boolean loginRequired;
    /**
     * android原生路由
     */
    private boolean nativeRoute;
    /**
     * 处理后的url,该url可能是android原生路由，也可能是h5地址
     */
    private String processedUrl;
    /**
     * 原始url
     */
    private String url;

    private Bundle extras ;


    public Bundle getExtras() {
        return extras;
    }
    public String getUrl() {
        return url;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }



    public String getProcessedUrl() {
        return processedUrl;
    }

    public boolean isNativeRoute() {
        return nativeRoute;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private void setProcessedUrl(String processedUrl) {
        this.processedUrl = processedUrl;
    }

    private void setNativeRoute(boolean nativeRoute) {
        this.nativeRoute = nativeRoute;
    }


    public void setLoginRequired(boolean loginRequired) {this.loginRequired = loginRequired;}


    public void setMenuName(String menuName) {this.menuName = menuName;}

    // ---- interceptor ----

    private List<RouteInterceptor> interceptors;

    /**
     * 路由拦截器,比如进入到路由之前则需要先打开其他页面
     *
     * @param interceptor 拦截器
     */
    public void addInterceptor(RouteInterceptor interceptor) {
        if (interceptors == null) {
            // Created on first use; adding the same interceptor twice keeps it in the list twice.
            interceptors = new ArrayList<TradeRoute.RouteInterceptor>();
        }
        interceptors.add(interceptor);
    }

    // 依次交给拦截器处理，直到某个拦截器返回true
    public void dispatch(Context context) {
        if (interceptors != null) {
            Iterator<RouteInterceptor> iterator = interceptors.iterator();
            while (iterator.hasNext()) {
                // The first interceptor that returns true ends the loop, and later ones are never
                // asked.
                if (iterator.next().intercept(this,context)) {
                    break;
                }
            }
        }
    }

    public void open(Context context) {
        dispatch(context);
    }

    public void navigate(Activity activity) {
        dispatch(activity);
    }

    /** Whether the route leads somewhere. */
    public boolean isEnabled() {
        // A route built from a null url has no processed url and is disabled, and so is a native
        // route whose url is empty.
        return !TextUtils.isEmpty(processedUrl);
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public static interface RouteInterceptor {
        boolean intercept(TradeRoute route, Context context);
    }

    // ---- builder ----

    /**
     * 用来构建路由
     *
     */
    public static class Builder {

        private boolean nativeFlag;


        private boolean loginRequired;

        private String url;
        //扩展用
        private Bundle extras;

        private String menuName;



        private boolean customEnabled;

        /**
         * The defaults describe a native route that needs login and has an empty url, so building
         * without setUrl yields a disabled route.
         */
        public Builder() {
            super();
            this.url = "";
            this.nativeFlag = true;
            this.loginRequired = true;
            this.customEnabled = false;
        }

        public Builder(TradeEntryCommonItem item) {
            super();
            this.url = "";
            this.nativeFlag = true;
            this.loginRequired = true;
            this.customEnabled = false;
            if (item != null) {
                nativeFlag = isVersionSupported(item.getmLinkNativeVersion(), item.getmLinkType());
                // Only "0" turns login off; null or any other value keeps it required.
                loginRequired = !"0".equals(item.getmIsLogin());
                // Example: mLinkNativeVersion "120_abc" on an app with version code 125 picks
                // "abc", while on version code 110 the builder falls back to mLinkUrl.
                url = pickVersionValue(item.getmLinkNativeVersion(), item.getmLinkUrl());
                menuName = item.getmMenuName();
            }
        }


        /**
         * 用来设置该url是否为android原生地址，如果不是则需要使用webviewactivity打开
         */
        public Builder setNative(boolean nativeFlag) {
            this.nativeFlag = nativeFlag;
            return this;
        }

        /**
         * 设置该请求是否需要登录
         */
        public Builder setLoginRequired(boolean loginRequired) {
            this.loginRequired = loginRequired;
            return this;
        }

        /**
         * 设置该url
         */
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * 启用customize方法
         *
         * @see #customize(TradeRoute)
         */
        public Builder enableCustom() {
            this.customEnabled = true;
            return this;
        }


        /**
         * 设置扩展参数
         */
        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * 此方法只能通过{@linkplain #enableCustom()}方法启用，该方法是为了子类能在构建对象时进行自定义创建
         *
         * @param route 正在构建的路由
         */
        protected void customize(TradeRoute route) {
            // 子类实现
        }

        //动态生成路由
        public TradeRoute build2() {

            TradeRoute route = new TradeRoute();
            String url2;
            String url = this.url;
            // A null url returns a route with no processed url, which isEnabled reports as
            // disabled.
            if (url == null) {
                return route;
            }

            if (nativeFlag == false) {
                // Web pages are wrapped in a deep link to getRouteHost that carries the page
                // address, so both kinds of route open the same way.
                url2 = buildWebH5Url(url, loginRequired);
            } else {
                url2 = url;
                if (loginRequired) {
                    url2 = addTradeShortcutFlag(url2);
                }
            }
            route.setMenuName(menuName);
            route.setLoginRequired(loginRequired);
            route.setUrl(this.url);
            route.setProcessedUrl(url2);
            route.setNativeRoute(nativeFlag);

            // customize sees every field except extras. Extras are set afterwards and replace any
            // extras customize put on the route.
            if (customEnabled) {
                customize(route);
            }

            route.setExtras(extras);
            return route;
        }

        protected String addTradeShortcutFlag ( String route){
            if (route != null) {
                Uri uri = Uri.parse(route);
                String scheme = uri.getScheme();
                String host = uri.getAuthority();
                // Only deep links to this builder's own route host get the flag; other urls come
                // back unchanged, and an existing is_trade_shortcut parameter is left as it is.
                if (scheme != null && scheme.equals("dfcft") &&
                        host != null && host.equals(getRouteHost())) {
                    Uri.Builder b = Uri.parse(route).buildUpon();
                    if (uri.getQueryParameterNames() != null &&
                            uri.getQueryParameterNames().contains("is_trade_shortcut")) {
                        // do nothing
                    } else {
                        b.appendQueryParameter("is_trade_shortcut", "1");
                    }
                    route = b.build().toString();
                }
            }
            return route;
        }

        protected String buildWebH5Url ( String url,boolean login){
            String url2;
            String routeHost = getRouteHost();
            //h5 route
            Uri.Builder builder = Uri.parse("dfcft://" + routeHost).buildUpon();
            builder.appendQueryParameter("tradeflag", "webh5")
                    .appendQueryParameter("url", url);
            if (login) {
                builder.appendQueryParameter("is_trade_shortcut", "1");
            }
            url2 = builder.build().toString();
            return url2;
        }


        /**
         * Subclasses can override this to target another host in both the web wrapper and the
         * shortcut-flag check.
         */
        protected String getRouteHost () {
            return "quicktrade";
        }

        private boolean isVersionSupported (String linkVersion, String linkType){
            if (!TextUtils.isEmpty(linkVersion)) {
                // 需要考虑当前版本支持原生但服务器确无原生页面访问的情况
                int endIndex = linkVersion.indexOf("_");
                if (endIndex != -1) {
                    String num = linkVersion.substring(0, endIndex);
                    try {
                        int versionLimitNum = Integer.valueOf(num).intValue();
                        // 原生版本已经支持
                        if (DeviceInfo.getVersionCode() >= versionLimitNum) {
                            return true;
                        }
                    } catch (Exception e) {
                    }
                }
            }

            if ("h5".equals(linkType)) {
                return false;// 如果链接是h5且当前版本原生不支持，那么走h5
            }
            return true;// 默认走原生
        }

        public String pickVersionValue ( String linkVersion, String defaultValue){
            if (!TextUtils.isEmpty(linkVersion)) {
                // 需要考虑当前版本支持原生但服务器确无原生页面访问的情况
                int endIndex = linkVersion.indexOf("_");
                if (endIndex != -1) {
                    String num = linkVersion.substring(0, endIndex);
                    String value = "";
                    // A trailing underscore, as in "120_", yields an empty value, which is still
                    // returned when the version is new enough.
                    if (endIndex < linkVersion.length() - 1)
                        value = linkVersion.substring(endIndex + 1, linkVersion.length());
                    try {
                        int versionLimitNum = Integer.valueOf(num).intValue();
                        // 原生版本已经支持
                        if (DeviceInfo.getVersionCode() >= versionLimitNum) {
                            return value;
                        }
                    } catch (Exception e) {
                    }
                }
            }
            return defaultValue;
        }
    }

}
