package com.elveza.plugin;

/** The screen that holds the tab plugins: a plugin asks it to show the plugin's tab. */
public interface PluginHost {
    void onTabRequested(PluginCallback plugin);
}
