/*
 * Shows four market pages in a ViewPager under a TabLayout whose tabs are built in the same order
 * as the page list. A tab tap moves the pager and a swipe selects the tab; both paths store the
 * position in currentTab, which setActive uses to reach only the shown page. The start position
 * comes from view_tab_index in onAttach and is applied in onActivityCreated, after initPages has
 * built the pages and the adapter. The adapter shares the page list and swaps in the instances it
 * actually attaches.
 */
package com.elveza.android.stocktable.ui.fragment.quote.quote;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.message.MessageCountManager;
import com.elveza.android.stock.R;
import com.elveza.android.stocktable.helper.TabIndicatorHelper;
import com.elveza.android.stocktable.helper.TabLayoutUtils;
import com.elveza.android.stocktable.ui.fragment.quote.Activatable;
import com.elveza.android.stocktable.ui.fragment.quote.QuoteTabBaseFragment;
import com.elveza.android.stocktable.ui.fragment.quote.quote.tabs.QuoteHSFragment;
import com.elveza.android.thirdmarket.fragment.stocktable.tabs.QuoteSBFragment;
import com.elveza.android.thirdmarket.fragment.stocktable.tabs.QuoteSBXYFragment;
import com.elveza.android.thirdmarket.fragment.stocktable.tabs.QuoteSBZSFragment;
import com.elveza.android.util.ColorUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import skin.lib.SkinTheme;

/**
 * 行情中心的父框架
 *
 */
public class QuoteFragment extends QuoteTabBaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private QuoteHSFragment hsFragment;

    private QuoteSBFragment sbFragment;

    private QuoteSBZSFragment sbzsFragment;

    private QuoteSBXYFragment sbxyFragment;

    /**
     * setCurrentTab keeps this in 0 to 3; it indexes both fragments and the tabs.
     */
    private int currentTab = 0;

    private final List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            this.setCurrentTab(args.getInt("view_tab_index", 0));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quote, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.vp_container);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // A limit of 6 covers every neighbour of any page among four, so no page is destroyed when
        // the user moves away.
        viewPager.setOffscreenPageLimit(6);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        updateTabColors();
        // Clearing first puts the tabs below at positions 0 to 3, matching the order of fragments
        // in initPages.
        tabLayout.removeAllTabs();

        String[] tabs = new String[]{"三板", "做市", "竞价", "沪深"};
        for (String tabStr :
                tabs) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(tabStr);
            if(tabStr.equals("商品")){
                try {
                    Field field = tab.getClass().getDeclaredField("mView");
                    field.setAccessible(true);
                    View mView = (View) field.get(tab);
                    if(mView!=null){
                        mView.setContentDescription("eastmoney://message/newfeature?type=reddot&radiusPx=3&key=quote_commodity_fragment#3,3");
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            tabLayout.addTab(tab);
        }
        TabLayoutUtils.adjustTabSpacing(tabLayout, 10);

        //处理tab选中变化
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Jumps the pager without animation and records the position; onPageSelected activates
            // the page when the pager changes item.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position, false);
                setCurrentTab(position);
                TabIndicatorHelper.updateIndicator(tabLayout, position);

            }

            // Deactivates the page being left before the newly selected page is handled.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                Fragment fragment = fragments.get(position);
                if (fragment instanceof Activatable) {
                    ((Activatable) fragment).setActive(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position, false);
                setCurrentTab(position);
                TabIndicatorHelper.updateIndicator(tabLayout, position);
            }
        });

        return view;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        // Runs for swipes as well as tab taps. The tab is selected only if it is not already, so a
        // tap that moved the pager does not select it again. Then the page at currentTab is
        // activated.
        @Override
        public void onPageSelected(int position) {
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null && !tab.isSelected()) {
                tab.select();
            }

            setCurrentTab(position);

            Fragment fragment = fragments.get(currentTab);
            if (fragment instanceof Activatable) {
                ((Activatable) fragment).setActive(true);
            }
        }
    };


    @Override
    public void reSkin(SkinTheme skinTheme) {
        super.reSkin(skinTheme);
        updateTabColors();
    }

    /**
     * tabLayout is null until onCreateView, so a theme change before then does nothing here.
     */
    private void updateTabColors() {
        if (tabLayout != null) {
            tabLayout.setTabTextColors(ColorUtil.getColor(R.color.tab_default_btn_text),
                    ColorUtil.getColor(R.color.tab_selected_btn_text));
            tabLayout.setSelectedTabIndicatorColor(ColorUtil.getColor(R.color.tab_selected_line));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pages must exist before the tab is selected, because selecting moves the pager and
        // reads fragments.
        initPages();

        TabLayout.Tab tab = tabLayout.getTabAt(currentTab);
        if (tab != null) tab.select();
    }

    /**
     * New instances are made on each call, and the list is cleared first so it holds exactly these
     * four.
     */
    private void initPages() {
        this.sbFragment = QuoteSBFragment.newInstance();
        this.sbzsFragment = QuoteSBZSFragment.newInstance();
        this.sbxyFragment = QuoteSBXYFragment.newInstance();
        this.hsFragment = new QuoteHSFragment();
        fragments.clear();
        fragments.add(sbFragment);
        fragments.add(sbzsFragment);
        fragments.add(sbxyFragment);
        fragments.add(hsFragment);
        viewPager.setAdapter(new QuotePagerAdapter(getChildFragmentManager(), fragments));
    }


    /**
     * An out-of-range position falls back to 0 and returns false; 5 stores 0.
     */
    private boolean setCurrentTab(int index) {
        boolean result = true;
        if (index < 0 || index >= 4) {
            result = false;
            index = 0;
        }
        this.currentTab = index;
        return result;
    }

    /**
     * getTabAt returns null past the last tab, so only 0 to 3 have an effect. Selecting moves the
     * pager through the tab listener.
     */
    public void selectTab(int pageIndex) {
        if (pageIndex >= 0 && pageIndex < 7 && tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(pageIndex);
            if (tab != null) tab.select();
        }
    }


    public static class QuotePagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments;

        public QuotePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * When the child FragmentManager already holds a fragment for this position, super returns
         * that one instead of getItem's. Storing it back keeps the shared list pointing at the
         * shown instance.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MessageCountManager.refresh(this);
        // Reactivates the current page only when this fragment is active and visible to the user.
        if(isActive()&&getUserVisibleHint()){
            setActive(true);
        }
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        Fragment fragment = fragments.get(currentTab);
        if (fragment instanceof Activatable) {
            ((Activatable) fragment).setActive(active);
        }
    }
}
