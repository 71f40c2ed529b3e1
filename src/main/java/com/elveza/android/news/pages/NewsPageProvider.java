/*
 * Declares factories for news fragments and for a PluginCallback built with a useSecondTab flag.
 * Implementations decide what each one returns.
 */
package com.elveza.android.news.pages;

import android.support.v4.app.Fragment;

import com.elveza.plugin.PluginCallback;

public interface NewsPageProvider{
    Fragment createImportantMessageFragment();
    Fragment createTabSelfNewsFragment();
    Fragment createSelfSelectMessageFragment();
    Fragment createPortfolioMessageFragment();
    Fragment getRefreshListener();
    PluginCallback createPlugin(boolean useSecondTab);
}
