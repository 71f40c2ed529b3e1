package com.elveza.plugin.factory;

import com.elveza.plugin.PluginCallback;

/**
 * A tab plugin the factory makes (the home tab).
 */
public interface Plugin extends PluginCallback {
}
