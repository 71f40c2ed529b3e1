/*
 * A PagerAdapter over views built elsewhere. addPage appends a title and a view at the same index,
 * clearPages empties both lists, and each change notifies the pager.
 */
package com.elveza.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the dock's trade dialog: views with their tab titles, refilled each time the
 * dialog's view is made.
 */
public class DockDealDialogPagerAdapter extends PagerAdapter {

    private final List<String> titles = new ArrayList<>();
    /**
     * Kept in step with titles: index i of each list belongs to the same page.
     */
    private final List<View> pages = new ArrayList<>();

    public void addPage(String title, View page) {
        titles.add(title);
        pages.add(page);
        notifyDataSetChanged();
    }

    public void clearPages() {
        titles.clear();
        pages.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An out-of-range position gives no title instead of an exception.
        return position >= 0 && position < titles.size() ? titles.get(position) : null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key that instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A view can have only one parent, so a page still attached to an earlier container is
        // detached before being added here.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
