package com.elveza.android.lib.h5;

import android.annotation.SuppressLint;

import com.elveza.android.lib.h5.core.JsBridge;
import com.elveza.android.lib.h5.factory.JsBridgeFactory;
import com.elveza.android.lib.h5.view.WebViewHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The JS bridges every web page gets: modules register a factory at start, and each page
 * installs one bridge of each factory into its web view.
 */
public final class JsBridgeRegistry {

    private static final JsBridgeRegistry INSTANCE = new JsBridgeRegistry();
    private final List<JsBridgeFactory> factories = new ArrayList<>();

    private JsBridgeRegistry() {
    }

    public static JsBridgeRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(JsBridgeFactory factory) {
        factories.add(factory);
    }

    public synchronized List<JsBridgeFactory> getFactories() {
        return new ArrayList<>(factories);
    }

    /** Puts one bridge of each factory into the host's web view; returns the bridges. */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public List<JsBridge> install(WebViewHost host) {
        List<JsBridge> bridges = new ArrayList<>();
        for (JsBridgeFactory factory : getFactories()) {
            JsBridge bridge = factory.create(host);
            if (bridge != null && host.getWebView() != null) {
                host.getWebView().addJavascriptInterface(bridge, bridge.getName());
                bridges.add(bridge);
            }
        }
        return bridges;
    }
}
