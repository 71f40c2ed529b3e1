/*
 * Base for pages with a row of bottom tabs. onCreate reads the titles and fragment classes from
 * the subclass. initViews then builds one tab per title, has the subclass create the fragments and
 * shows currentIndex. Selecting a tab updates currentIndex, switches and calls refresh2.
 * refreshBlocked, which refresh2 reaches, refreshes only the fragment of the current tab.
 */
package com.elveza.android.common.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.elveza.android.hk.trade.widget.TabLayoutView;
import com.elveza.android.trade.R;

import java.util.List;

abstract public class TradeTabBaseFragment extends HkTradeBaseFragment {
    private TabLayoutView tabLayout;
    protected View tabContainer;
    protected String[] tabTitles;

    //当前tab对应的类
    protected List<Class<? extends HkTradeBaseFragment>> tabClasses;
    protected ScrollView scrollView;

    //fragment列表
    protected HkTradeBaseFragment[] fragments;
    /**
     * Index into tabTitles and fragments; it starts at 0 and is updated by tab selection.
     */
    protected int currentIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, since initTabLayout loops over tabTitles.
        tabTitles = getTabTitles();
        tabClasses = getTabClasses();
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hk_tab_bottom;
    }

    @Override
    protected void initViews() {
        initTabLayout();
        initFragments();
        switchTab(currentIndex);
    }


    @Override
    protected void refreshBlocked() {
        // Skips the refresh when the array is missing, too short or has no fragment at
        // currentIndex.
        if (fragments != null && fragments.length > currentIndex && fragments[currentIndex] != null) {
            fragments[currentIndex].refresh2();
        }
    }

    private void initTabLayout() {
        tabLayout = (TabLayoutView) rootView.findViewById(R.id.tab_switcher);
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayoutView.TabItem item = TabLayoutView.TabItemFactory.create(R.layout.view_tab_bottom_line,
                    tabTitles[i],
                    R.drawable.trade_tab_selected_indicator_bg,
                    R.drawable.trade_tab_unselected_indicator_bg,
                    (int) getResources().getDimension(R.dimen.font_size_normalest));
            tabLayout.addTab(item);
        }
        tabLayout.setTabListener(new TabLayoutView.TabListener() {
            @Override
            public void onTabSelected(TabLayoutView.TabItem tabItem) {
                currentIndex = tabItem.index;
                switchTab(currentIndex);
                // Refreshes right after switching, so the newly shown tab loads its data.
                refresh2();
            }

            @Override
            public void onTabUnselected(TabLayoutView.TabItem tabItem) {

            }
        });
        tabLayout.setCurrentIndex(currentIndex);

    }

    /** Loads the visible tab again (the HK/US buy and sell pages' names of refresh2). */
    public void refreshTab() {
        refresh2();
    }

    public void refresh() {
        refresh2();
    }

    // 初始化构造fragment集合
    protected abstract void initFragments();

    // 选择对应fragment的tab标题名字
    protected abstract String[] getTabTitles();

    // 选择每个tab对应类
    protected abstract List<Class<? extends HkTradeBaseFragment>> getTabClasses();

    /**
     * Called from initViews with the starting index and from the tab listener with the selected
     * tab's index.
     */
    protected abstract void switchTab(int position);
}
