package com.elveza.android.news.pages;

import android.support.v4.app.Fragment;

import com.elveza.plugin.PluginCallback;

/**
 * Supplies one fragment per news tab, plus a plugin callback.
 */
public interface NewsPageProvider{
    Fragment getNewsFragment();
    Fragment getLiveFragment();
    Fragment getQaFragment();
    Fragment getDataFragment();
    Fragment getSelfFragment();
    PluginCallback getCallback(boolean useSecondTab);
}
