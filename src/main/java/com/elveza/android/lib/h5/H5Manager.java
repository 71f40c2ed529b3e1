package com.elveza.android.lib.h5;

import com.elveza.android.lib.h5.core.JsBridge;
import com.elveza.android.lib.h5.factory.JsBridgeFactory;
import com.elveza.android.lib.h5.handler.H5Handler;
import com.elveza.android.lib.h5.model.AppInfo;
import com.elveza.android.lib.h5.provider.AppInfoProvider;
import com.elveza.android.lib.h5.provider.H5JsProvider;
import com.elveza.android.lib.h5.view.H5Views;
import com.elveza.android.lib.h5.view.WebViewHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The H5 handlers' providers: each one joins the JS bridges that every web page installs
 * ({@link JsBridgeRegistry}), and the handlers made for a page are kept with it, so that the page
 * can ask them about its links, downloads and prompts. Also the app's info for pages.
 */
public final class H5Manager {

    private static final H5Manager INSTANCE = new H5Manager();

    private final List<H5JsProvider> providers = new ArrayList<>();
    private final Map<WebViewHost, List<H5Handler>> handlers = new WeakHashMap<>();
    private AppInfoProvider appInfoProvider;

    private H5Manager() {
    }

    public static H5Manager getInstance() {
        return INSTANCE;
    }

    public void addJsProvider(final H5JsProvider provider) {
        synchronized (this) {
            providers.add(provider);
        }
        JsBridgeRegistry.getInstance().register(new JsBridgeFactory() {
            @Override
            public JsBridge create(WebViewHost host) {
                H5Handler handler = provider.create(H5Views.of(host));
                if (handler != null) {
                    synchronized (H5Manager.this) {
                        List<H5Handler> list = handlers.get(host);
                        if (list == null) {
                            list = new ArrayList<>();
                            handlers.put(host, list);
                        }
                        list.add(handler);
                    }
                }
                return handler;
            }

            @Override
            public Class getH5JsMethodsClass() {
                return provider.getH5JsMethodsClass();
            }
        });
    }

    public synchronized List<H5JsProvider> getJsProviders() {
        return new ArrayList<>(providers);
    }

    /** The handlers made for the page's host, in the order their providers were added. */
    public synchronized List<H5Handler> getHandlers(WebViewHost host) {
        List<H5Handler> list = handlers.get(host);
        return list == null ? new ArrayList<H5Handler>() : new ArrayList<>(list);
    }

    /** The page is gone: its handlers are told and let go. */
    public void removeHandlers(WebViewHost host) {
        List<H5Handler> list;
        synchronized (this) {
            list = handlers.remove(host);
        }
        if (list != null) {
            for (H5Handler handler : list) {
                handler.onDestroy();
            }
        }
    }

    public void setAppInfoProvider(AppInfoProvider provider) {
        appInfoProvider = provider;
    }

    /** The app's info for pages; an empty one when no provider is set. */
    public AppInfo getAppInfo() {
        AppInfo info = appInfoProvider == null ? null : appInfoProvider.getAppInfo();
        return info == null ? new AppInfo() : info;
    }

    /** The app leaves: every page's handlers are let go. */
    public void release() {
        List<WebViewHost> hosts;
        synchronized (this) {
            hosts = new ArrayList<>(handlers.keySet());
        }
        for (WebViewHost host : hosts) {
            removeHandlers(host);
        }
    }
}
