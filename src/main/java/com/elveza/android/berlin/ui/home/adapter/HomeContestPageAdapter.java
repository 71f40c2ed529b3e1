/*
 * Pages the contest module by handing prebuilt ContestModule views to a ViewPager. Pages are kept
 * for the adapter's life and only attached or detached, never rebuilt. The page count comes from
 * the page list, and the titles come from a separate list matched by index.
 */
package com.elveza.android.berlin.ui.home.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.berlin.ui.home.impl.ContestModule;

import java.util.List;

/** The contest module's pages: one contest ranking each, titled by its game. */
public class HomeContestPageAdapter extends PagerAdapter {

    private final List<ContestModule> pages;
    private final List<String> titles;

    public HomeContestPageAdapter(List<ContestModule> pages, List<String> titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // There may be fewer titles than pages; a page past the end of the title list gets an
        // empty title.
        return position < titles.size() ? titles.get(position) : "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ContestModule page = pages.get(position);
        // Pages are reused views. Adding one that already has a parent throws, so an attached page
        // is not added again.
        if (page.getParent() == null) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is only detached, so it can be attached again later.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its own key object, so a view matches only itself.
        return view == object;
    }
}
