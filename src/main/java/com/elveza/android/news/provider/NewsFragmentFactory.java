/*
 * Supplies the news module's pages through the NewsPageProvider interface. Each fragment method
 * returns a new instance on every call, and createPlugin returns a new NewsRouter.
 */
package com.elveza.android.news.provider;

import android.support.v4.app.Fragment;

import com.elveza.android.news.NewsRouter;
import com.elveza.android.news.fragment.BigNewsListFragment;
import com.elveza.android.news.fragment.GubaCFHListFragment;
import com.elveza.android.news.fragment.PortfolioMessageFragment;
import com.elveza.android.news.fragment.SelfSelectedMsgFragment;
import com.elveza.android.news.fragment.TabSelfNewsGroupFragment;
import com.elveza.android.news.pages.NewsPageProvider;
import com.elveza.plugin.PluginCallback;

public class NewsFragmentFactory implements NewsPageProvider {

    @Override
    public Fragment createImportantMessageFragment() {
        return new BigNewsListFragment();
    }

    @Override
    public Fragment createTabSelfNewsFragment() {
        return new TabSelfNewsGroupFragment();
    }

    @Override
    public PluginCallback createPlugin(boolean useSecondTab) {
        // The flag is set before the router is returned, so the caller receives it already
        // configured for the chosen tab.
        NewsRouter router = new NewsRouter();
        router.setUseSecondTab(useSecondTab);
        return router;
    }

    @Override
    public Fragment createSelfSelectMessageFragment() {
        return new SelfSelectedMsgFragment();
    }

    @Override
    public Fragment createPortfolioMessageFragment() {
        return new PortfolioMessageFragment();
    }

    @Override
    public Fragment getRefreshListener() {
        return new GubaCFHListFragment();
    }
}
