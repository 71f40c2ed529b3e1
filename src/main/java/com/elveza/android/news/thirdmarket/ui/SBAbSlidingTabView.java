/*
 * Shows a horizontally scrolling row of tabs above a ViewPager and keeps the highlighted tab and
 * the visible page in step. setData builds one tab per column and gives the fragments to the pager
 * adapter. A tab click moves the pager. The pager's onPageSelected then highlights that tab,
 * scrolls it toward the centre and notifies the registered listener. The pager's internal scroller
 * is replaced by reflection with one whose animation length follows the page-scroll state, and two
 * fade images show whether the tab row can scroll further left or right.
 */
package com.elveza.android.news.thirdmarket.ui;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.elveza.android.news.R;
import com.elveza.android.news.adapter.AbFragmentPagerAdapter;
import com.elveza.android.news.bean.NewsColumn;
import com.elveza.android.news.ui.TabItemView;
import com.elveza.android.ui.view.sliding.AbHorizontalScrollView;

import java.lang.reflect.Field;
import java.util.List;

import skin.lib.SkinManager;

public class SBAbSlidingTabView extends LinearLayout implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
    /**
     * Holds the horizontal scroll view around the tab row; despite its name, tabScroller below is
     * the ViewPager.
     */
    private AbHorizontalScrollView tabScroller2;
    private ViewPager tabScroller;
    private LinearLayout tabContainer;
    private ImageView moreView;
    private ScrollDurationScroller scroller;
    private TabPageChangeListener pageChangeListener;
    private ImageView fadeLeftImage;
    private ImageView fadeRightImage;

    private List<Fragment> fragments;
    private List<NewsColumn> columns;
    private AbFragmentPagerAdapter pagerAdapter;
    private Context context;

    public void hideMoreView() {
        moreView.setVisibility(View.GONE);
    }

    /**
     * 设置标签栏与页面数据
     */
    public void setData(FragmentManager fm, List<Fragment> fragments,
                        List<NewsColumn> columns) {
        // Tab i is wired to pager page i through onClick, so columns and fragments must be in the
        // same order. The tabs are built before the adapter is set, so the first tab is
        // highlighted even before any page callback.
        this.columns = columns;
        populateTabs(this.columns);
        this.fragments = fragments;
        pagerAdapter = new AbFragmentPagerAdapter(fm, this.fragments);
        tabScroller.setAdapter(pagerAdapter);
        updateFadeVisibility();
    }

    /**
     * 根据标签栏能否继续滚动显示左右渐变遮罩
     */
    private void updateFadeVisibility() {
        // Posted so the check runs after the new tabs have been laid out; before layout the scroll
        // view cannot yet know whether its content is wider than itself.
        post(new Runnable() {
            @Override
            public void run() {
                fadeLeftImage.setVisibility(tabScroller2.canScrollHorizontally(-1) ? VISIBLE : GONE);
                fadeRightImage.setVisibility(tabScroller2.canScrollHorizontally(1) ? VISIBLE : GONE);
            }
        });
    }

    /**
     * 清除列表数据
     */
    public void clearColumns() {
        // Stored by reference in setData, so this empties the caller's list as well, while the tab
        // views already built stay on screen.
        if (columns != null) {
            columns.clear();
        }
    }

    /**
     * Marks only the tab at position as selected and the rest unselected, then scrolls the row to
     * it.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TabItemView tabView = (TabItemView) tabContainer.getChildAt(i);
            if (position == i) {
                tabView.setSelected(true);
            } else {
                tabView.setSelected(false);
            }
        }
        scrollToTab(position);
    }

    private void scrollToTab(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                TabItemView tabView = (TabItemView) tabContainer
                        .getChildAt(position);
                int tabLeft = tabView.getLeft();
                // Centres the tab in this view's width. For example, a view 720 wide and a tab 120
                // wide whose left edge is at 900 give x = 900 - (720 - 120) / 2 = 600, putting the
                // tab at 300..420 on screen.
                int x = tabLeft - (getWidth() - tabView.getWidth()) / 2;
                tabScroller2.smoothScrollTo(x, 0);
            }
        });
    }

    private void initView(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        View tabBar = inflate(context, R.layout.thirdmarket_news_column_bar, null);

        moreView = (ImageView) tabBar.findViewById(R.id.tv_more);
        tabScroller2 = (AbHorizontalScrollView) tabBar.findViewById(R.id.tab_scroller);
        tabScroller2.setFillViewport(true);
        tabScroller2.setHorizontalScrollBarEnabled(false);
        tabScroller2.setSmoothScrollingEnabled(true);
        // setOverScrollMode exists only from API level 9.
        if (Build.VERSION.SDK_INT >= 9) {
            tabScroller2.setOverScrollMode(OVER_SCROLL_NEVER);
        }
        fadeLeftImage = (ImageView) tabBar.findViewById(R.id.iv_fade_left);
        fadeRightImage = (ImageView) tabBar.findViewById(R.id.iv_fade_right);

        tabScroller2.setOnScrollToBorderListener(new AbHorizontalScrollView.OnScrollToBorderListener() {
            @Override
            public void onScrollToBorder(int whichSide) {
                // Reaching one border hides only that side's fade. Any other value means the row
                // is between the borders, and both fades are shown again.
                if (whichSide == 1) { // 已到右边界
                    fadeRightImage.setVisibility(GONE);
                } else if (whichSide == -1) { // 已到左边界
                    fadeLeftImage.setVisibility(GONE);
                } else {
                    // 处于中间位置
                    fadeRightImage.setVisibility(VISIBLE);
                    fadeLeftImage.setVisibility(VISIBLE);
                }
            }
        });

        tabContainer = (LinearLayout) tabBar.findViewById(R.id.ll_tab_container);
        // The tab bar takes its own height at the top, and the pager added below with MATCH_PARENT
        // fills the rest of this vertical layout.
        addView(tabBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        tabScroller = new ViewPager(context);
        tabScroller.setId(R.id.news_tab_view_pager);
        tabScroller.setOnPageChangeListener(this);
        // Keeps one page on each side of the current page alive.
        tabScroller.setOffscreenPageLimit(1);
        // Read once from the current skin when the view is built; a later skin change does not
        // update this colour here.
        tabScroller.setBackgroundColor(SkinManager.getSkinResources().getColor(R.color.news_bg));
        addView(tabScroller, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        replaceScroller();
    }

    /**
     * Replaces ViewPager's private mScroller field. If the field cannot be found or set, the
     * exception is printed and scroller stays null, so onPageScrollStateChanged does nothing and
     * the pager keeps its own animation.
     */
    private void replaceScroller() {
        try {
            // viewpager的过度动画
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);

            scroller = new ScrollDurationScroller(tabScroller.getContext());
            mField.set(tabScroller, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateTabs(List<NewsColumn> tabs) {
        tabContainer.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            TabItemView tabView = new TabItemView(context);
            tabView.setIndexAndTitle(i, tabs.get(i).getName());
            tabView.setOnClickListener(this);
            tabContainer.addView(tabView);
        }
        // Always highlights tab 0 after a rebuild, whatever page the pager is on.
        if (tabContainer.getChildCount() > 0) {
            tabContainer.getChildAt(0).setSelected(true);
        }
        tabContainer.invalidate();
    }

    public void setCurrentTabItem(int i) {
        // 页面未变化时不会回调 onPageSelected，直接更新标签状态
        if (tabScroller.getCurrentItem() == i) {
            selectTab(i);
        } else {
            tabScroller.setCurrentItem(i, false);
        }
    }

    public void setOnMoreClickedListener(View.OnClickListener listener) {
        moreView.setOnClickListener(listener);
    }

    public void setOnTabPageChangeListener(TabPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public int getCurrentTabPageIndex() {
        return tabScroller.getCurrentItem();
    }

    public void setTabRedDotVisible(int itemIndex, int visible) {
        TabItemView tabItemView = (TabItemView) tabContainer.getChildAt(itemIndex);
        // An index outside the tab row gives null from getChildAt and is ignored.
        if (tabItemView != null) {
            tabItemView.setRedDotImgVisibility(visible);
        }
    }

    @Override
    public void onClick(View v) {
        TabItemView tabItem = (TabItemView) v;
        // Requests a smooth scroll. The state does not pass through dragging, so the scroller
        // duration is still 0 and the page changes at once; onPageSelected then updates the tabs.
        tabScroller.setCurrentItem(tabItem.getIndex());
    }

    /**
     * Ignores any duration passed in and uses the duration field, which starts at 0, so pager
     * scrolls are instant until a drag sets a length.
     */
    public class ScrollDurationScroller extends Scroller {
        private int duration = 0;

        public ScrollDurationScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

    public interface TabPageChangeListener {
        void onTabSelected(int position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (pageChangeListener != null) {
            pageChangeListener.onTabSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (scroller != null) {
            // During a drag the duration becomes 500, so the settle animation after the finger
            // lifts takes 500 ms. Back at idle it returns to 0, so later programmatic page changes
            // are instant again.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                scroller.setDuration(500);
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                scroller.setDuration(0);
            }
        }
    }

    public SBAbSlidingTabView(Context context) {
        super(context);
        initView(context);
    }

    public SBAbSlidingTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
}
