/*
 * Shows a horizontally scrolling row of tabs above a ViewPager and keeps the highlighted tab and
 * the current page in step. setData or refresh builds one tab per column and binds the fragments
 * through the pager adapter. A tab click moves the pager, and onPageSelected highlights the tab,
 * scrolls it toward the centre and informs the registered listener. A Scroller installed by
 * reflection sets how long page scrolls take: 500 ms while the user is dragging and instant
 * otherwise. Scrolling the tabs into view is posted to the main thread so that it runs after
 * layout.
 */
package com.elveza.android.news.ui;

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
import com.elveza.android.ui.view.sliding.AbHorizontalScrollView;
import com.elveza.android.util.DeviceInfo;

import java.lang.reflect.Field;
import java.util.List;

public class AbSlidingTabView extends LinearLayout implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
    private AbHorizontalScrollView tabScroller;
    private ViewPager viewPager;
    private LinearLayout tabContainer;
    private ImageView moreView;
    private ScrollDurationScroller scroller;
    private TabPageChangeListener pageChangeListener;
    private ImageView fadeRightImage;

    private List<Fragment> fragments;
    private List<NewsColumn> columns;
    private AbFragmentPagerAdapter pagerAdapter;
    private Context context;

    /**
     * Returned for outside use; this class sets this image once and never changes its visibility.
     */
    public ImageView getFadeRightImage() {
        return fadeRightImage;
    }

    public void hideMoreView() {
        moreView.setVisibility(View.GONE);
    }

    /**
     * 设置标签栏与页面数据
     */
    public void setData(FragmentManager fm, List<Fragment> fragments,
                        List<NewsColumn> columns) {
        // Tab i opens pager page i through onClick, so both lists must follow the same order.
        this.columns = columns;
        populateTabs(this.columns);
        this.fragments = fragments;
        pagerAdapter = new AbFragmentPagerAdapter(fm, this.fragments);
        viewPager.setAdapter(pagerAdapter);
        postUiRefresh();
    }

    /**
     * 向主线程投递一个空任务
     */
    private void postUiRefresh() {
        DeviceInfo.postToMainThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Rebuilds the tabs from the current columns and reloads the pages. Rebuilding keeps the
     * highlight on the tab of the current page. Before setData both fields are null and are skipped.
     */
    public void refresh() {
        if (columns != null) {
            populateTabs(columns);
            // populateTabs always highlights tab 0, so the highlight is moved back to the pager's
            // real page here.
            selectTab(viewPager.getCurrentItem());
        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }

        postUiRefresh();
    }

    /**
     * 清除列表数据
     */
    public void clearColumns() {
        if (columns != null) {
            columns.clear();
        }
    }

    /**
     * Leaves exactly one tab selected when position is in range, or none when it is out of range.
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
        // Deferred until the tabs are laid out. If position is no longer a valid tab index when
        // this runs, getChildAt returns null and nothing is scrolled.
        DeviceInfo.postToMainThread(new Runnable() {
            @Override
            public void run() {
                TabItemView tabView = (TabItemView) tabContainer
                        .getChildAt(position);
                if (tabView == null) {
                    return;
                }
                int tabLeft = tabView.getLeft();
                // Centres the tab in this view's width. For example, in a view 720 wide, a tab 120
                // wide with its left edge at 900 gives x = 900 - 300 = 600.
                int x = tabLeft - (getWidth() - tabView.getWidth()) / 2;
                tabScroller.smoothScrollTo(x, 0);
            }
        });
    }

    private void initView(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        View tabBar = inflate(context, R.layout.layout_news_column_bar, null);

        moreView = (ImageView) tabBar.findViewById(R.id.tv_more);
        tabScroller = (AbHorizontalScrollView) tabBar.findViewById(R.id.tab_scroller);
        tabScroller.setFillViewport(true);
        tabScroller.setHorizontalScrollBarEnabled(false);
        tabScroller.setSmoothScrollingEnabled(true);

        // setOverScrollMode is available only from API level 9.
        if (Build.VERSION.SDK_INT >= 9) {
            tabScroller.setOverScrollMode(OVER_SCROLL_NEVER);
        }
        fadeRightImage = (ImageView) tabBar.findViewById(R.id.iv_fade_right);

        tabContainer = (LinearLayout) tabBar.findViewById(R.id.ll_tab_container);
        // The tab bar keeps its own height, and the pager added next with MATCH_PARENT fills the
        // space below it.
        addView(tabBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        viewPager = new ViewPager(context);
        viewPager.setId(R.id.news_tab_view_pager);
        viewPager.setOnPageChangeListener(this);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        addView(viewPager, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        replaceScroller();
    }

    /**
     * Swaps ViewPager's private mScroller for the duration-controlled scroller. On any failure the
     * exception is printed and scroller stays null, and page-state changes then leave the pager's
     * default animation alone.
     */
    private void replaceScroller() {
        try {
            // viewpager的过度动画
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);

            scroller = new ScrollDurationScroller(viewPager.getContext());
            mField.set(viewPager, scroller);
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
        // A rebuild always starts with tab 0 highlighted; callers that need another tab call
        // selectTab afterwards, as refresh does.
        if (tabContainer.getChildCount() > 0) {
            tabContainer.getChildAt(0).setSelected(true);
        }
        tabContainer.invalidate();
    }

    public void setCurrentTabItem(int i) {
        // 页面未变化时不会回调 onPageSelected，直接更新标签状态
        if (viewPager.getCurrentItem() == i) {
            selectTab(i);
        } else {
            viewPager.setCurrentItem(i, false);
        }
    }

    public void setOnMoreClickedListener(View.OnClickListener listener) {
        moreView.setOnClickListener(listener);
    }

    public void setOnTabPageChangeListener(TabPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public int getCurrentTabPageIndex() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onClick(View v) {
        TabItemView tabItem = (TabItemView) v;
        // A smooth request, but with no drag the scroller duration is still 0, so the page
        // switches immediately.
        viewPager.setCurrentItem(tabItem.getIndex());
    }

    /**
     * Every startScroll uses the duration field instead of the argument, so the pager's own timing
     * is ignored.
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
            // A drag sets the duration to 500 so the settle after release animates. Idle resets it
            // to 0 so tab clicks and setCurrentTabItem switch pages instantly.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                scroller.setDuration(500);
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                scroller.setDuration(0);
            }
        }
    }

    public AbSlidingTabView(Context context) {
        super(context);
        initView(context);
    }

    public AbSlidingTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
}
