/*
 * Creates a host, a plugin, a callback, and a main and a fallback PluginCallback; only the host
 * creation takes a Context.
 */
package com.elveza.plugin.factory;

import android.content.Context;

import com.elveza.plugin.PluginCallback;

public interface PluginFactory {

    Host createHost(Context context);

    Plugin createPlugin();

    Callback createCallback();

    PluginCallback createLifecycle();

    PluginCallback createFallbackLifecycle();
}
