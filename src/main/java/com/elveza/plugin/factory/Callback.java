package com.elveza.plugin.factory;

import com.elveza.plugin.PluginCallback;

/**
 * The factory's second tab plugin (the trade tab).
 */
public interface Callback extends PluginCallback {
}
