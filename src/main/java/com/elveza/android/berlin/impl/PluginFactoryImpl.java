package com.elveza.android.berlin.impl;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.elveza.android.berlin.MeNavigator;
import com.elveza.android.util.AppContext;
import com.elveza.plugin.BasePlugin;
import com.elveza.plugin.PluginCallback;
import com.elveza.plugin.PluginHost;
import com.elveza.plugin.factory.Callback;
import com.elveza.plugin.factory.Host;
import com.elveza.plugin.factory.Plugin;
import com.elveza.plugin.factory.PluginFactory;

/**
 * The home screen's first and last tabs: the home page (the third-market home navigator) and
 * the "me" page; and the trade page. The home navigator and the trade page come from their
 * modules by class name, so this factory does not depend on them being built with it.
 */
public class PluginFactoryImpl implements PluginFactory {

    static final String HOME_PLUGIN = "com.elveza.android.berlin.ThirdMarketNavigator";
    static final String TRADE_FRAGMENT = "com.elveza.android.trade.fragment.TradeFragment";

    @Override
    public Host createHost(final Context context) {
        return new Host() {
            @Override
            public void onTabRequested(PluginCallback plugin) {
                if (context instanceof PluginHost) {
                    ((PluginHost) context).onTabRequested(plugin);
                }
            }
        };
    }

    @Override
    public Plugin createPlugin() {
        return new HomeTab();
    }

    @Override
    public Callback createCallback() {
        return new TradeTab();
    }

    @Override
    public PluginCallback createLifecycle() {
        return createPlugin();
    }

    /** The last tab: the "me" page (the home page's title bar switches to it as tab 4). */
    @Override
    public PluginCallback createFallbackLifecycle() {
        return new MeNavigator();
    }

    /** The home tab: the home navigator of the home module, to which every call goes. */
    static final class HomeTab extends BasePlugin implements Plugin {
        private final PluginCallback navigator;

        HomeTab() {
            try {
                navigator = (PluginCallback) Class.forName(HOME_PLUGIN).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("the home tab's module is missing: " + HOME_PLUGIN, e);
            }
        }

        @Override
        public Fragment getFragment() {
            return navigator.getFragment();
        }

        @Override
        public boolean canHandleUrl(String url) {
            return navigator.canHandleUrl(url);
        }

        @Override
        public boolean onBackPressed() {
            return navigator.onBackPressed();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            navigator.onVisibilityChanged(visible);
        }

        /** The navigator's tab requests name this tab, which is the one the host holds. */
        @Override
        public void setHost(final PluginHost host) {
            super.setHost(host);
            navigator.setHost(host == null ? null : new PluginHost() {
                @Override
                public void onTabRequested(PluginCallback plugin) {
                    host.onTabRequested(plugin == navigator ? HomeTab.this : plugin);
                }
            });
        }
    }

    /** The trade tab: the trade module's trade page. */
    static final class TradeTab extends BasePlugin implements Callback {
        private Fragment fragment;

        @Override
        public Fragment getFragment() {
            if (fragment == null) {
                fragment = Fragment.instantiate(AppContext.getContext(), TRADE_FRAGMENT);
            }
            return fragment;
        }
    }
}
