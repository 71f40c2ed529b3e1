/*
 * Lays out, from top to bottom, a row of tab titles with a 40 dp square image button at its end, a
 * one-pixel divider, and a ViewPager that fills the rest. setTabs builds one tab per title, each a
 * title above a 2 dp line, and gives the pager a FragmentPagerAdapter over the fragments. The
 * manager set by setFragmentManager is read when setTabs runs, so a manager set later is not used.
 * showSelected recomputes the title colours and line visibility on tab taps, on swipes and after
 * each colour or line setting.
 */
package com.elveza.android.ui.view.sliding.v2;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs over pages that slide: a strip of titles (the chosen one in its colour, over a line),
 * a "more" button at its end, and the pages (fragments) below; choosing a title or sliding
 * shows its page and tells the page listener.
 */
public class AbSlidingTabViewV2 extends LinearLayout {

    private final LinearLayout tabStrip;
    private final ImageView btnMore;
    private final View bottomDivider;
    private final ViewPager viewPager;
    private final List<TextView> tabViews = new ArrayList<TextView>();
    private final List<View> indicators = new ArrayList<View>();
    private FragmentManager fragmentManager;
    private ViewPager.OnPageChangeListener pageListener;
    private int tabTextColor = Color.DKGRAY;
    private int tabSelectColor = Color.RED;
    private int indicateLineColor = Color.RED;
    private boolean showLine = true;

    public AbSlidingTabViewV2(Context context) {
        this(context, null);
    }

    public AbSlidingTabViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout head = new LinearLayout(context);
        tabStrip = new LinearLayout(context);
        // Width 0 with weight 1 lets the tab strip take all the width except the more button's 40
        // dp.
        head.addView(tabStrip, new LayoutParams(0, dp(40), 1));
        btnMore = new ImageView(context);
        head.addView(btnMore, new LayoutParams(dp(40), dp(40)));
        addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bottomDivider = new View(context);
        addView(bottomDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        viewPager = new ViewPager(context);
        // FragmentPagerAdapter adds its fragments into the container with this id, so the pager
        // needs one before the adapter is set.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Brings the titles in step with the swipe before the outside listener hears of
                // it.
                showSelected(position);
                if (pageListener != null) {
                    // Only selections are passed on; this class never calls the given listener's
                    // scroll or state methods.
                    pageListener.onPageSelected(position);
                }
            }
        });
    }

    private int dp(int value) {
        // Truncates instead of rounding: 40 dp at density 1.5 is 60 px, and at 1.33 it is 53 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** The fragment manager the pages are added with (the host fragment's child manager). */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public View getBtnMore() {
        return btnMore;
    }

    /** The titles and their pages, in the same order. */
    public void setTabs(List<String> titles, final List<Fragment> fragments) {
        // The strip and the two lists that mirror it are cleared together, because showSelected
        // indexes tabViews and indicators by the same position.
        tabStrip.removeAllViews();
        tabViews.clear();
        indicators.clear();
        // A tap on tab i selects page i, so the titles and fragments are meant to match in count
        // and order.
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            TextView title = new TextView(getContext());
            title.setText(titles.get(i));
            title.setGravity(Gravity.CENTER);
            tab.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            View line = new View(getContext());
            // The line takes the colour set at build time; setTabIndicateLineColor recolours the
            // existing lines later.
            line.setBackgroundColor(indicateLineColor);
            tab.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, dp(2)));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is a per-tab copy of i, since the listener runs after the loop has
                    // ended.
                    setCurrentPageItem(index);
                }
            });
            tabStrip.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabViews.add(title);
            indicators.add(line);
        }
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // Colours the tabs for whatever page the pager reports once the new adapter is set.
        showSelected(viewPager.getCurrentItem());
    }

    /** Shows a page; the page listener is told when it changes. */
    public void setCurrentPageItem(int position) {
        // Jumps without animation; showSelected runs here too, so the titles update even if the
        // pager sends no selection event, for example when the position is already current.
        viewPager.setCurrentItem(position, false);
        showSelected(position);
    }

    private void showSelected(int position) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setTextColor(i == position ? tabSelectColor : tabTextColor);
            // INVISIBLE rather than GONE keeps each line's 2 dp, so the titles do not shift when
            // the selection moves.
            indicators.get(i).setVisibility(showLine && i == position ? VISIBLE : INVISIBLE);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    public void setTabTextColor(int color) {
        tabTextColor = color;
        showSelected(viewPager.getCurrentItem());
    }

    public void setTabSelectColor(int color) {
        tabSelectColor = color;
        showSelected(viewPager.getCurrentItem());
    }

    public void setTabLayoutBackgroundColor(int color) {
        tabStrip.setBackgroundColor(color);
    }

    public void setBottomDividerLineColor(int color) {
        bottomDivider.setBackgroundColor(color);
    }

    public void setTabIndicateLineColor(int color) {
        indicateLineColor = color;
        for (View line : indicators) {
            line.setBackgroundColor(color);
        }
    }

    /** Whether the chosen title is underlined. */
    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
        showSelected(viewPager.getCurrentItem());
    }
}
