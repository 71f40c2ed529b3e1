package com.elveza.plugin.factory;

import com.elveza.plugin.PluginHost;

/**
 * The screen that holds the tab plugins, as the plugin factory makes it for a context.
 */
public interface Host extends PluginHost {
}
