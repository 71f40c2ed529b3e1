/*
 * Shows a list of page views in a ViewPager with a row of dots along the bottom, and can move to
 * the next page on a timer. The overridden addView only collects pages into a list that the pager
 * adapter reads, so the caller adds pages and then calls show, which refreshes the adapter and
 * rebuilds the dots; removeAllViews stops play and empties both. Page changes from swiping or from
 * the timer recolour the dots and feed the scroll listener. Each timer step posts itself again on
 * the main thread for as long as playing is true.
 */
package com.elveza.android.ui.view.sliding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner that plays its pages in turn: the views added ({@link #addView(View)}) are its pages,
 * shown by {@link #show()} with a line of dots for the current page; while playing it moves to the
 * next page every few seconds, back to the first after the last.
 */
public class SlidingPlayView extends FrameLayout {

    /**
     * Time between automatic page moves, in milliseconds.
     */
    private static final long PLAY_INTERVAL = 5000;

    private final List<View> pages = new ArrayList<>();
    private final ViewPager pager;
    private final LinearLayout pageLine;
    /**
     * Bound to the main looper, so next runs on the UI thread, where the pager may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SlidingItemClickListener itemClickListener;
    private PageScrollListener scrollListener;
    private ScrollView parentScrollView;
    private boolean playing;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With one page or none there is nothing to move to, so the runnable stops
            // rescheduling itself until startPlay is called again.
            if (playing && pages.size() > 1) {
                // Wraps around: with 3 pages, from page 2 it goes to (2+1)%3 = 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size(), true);
                handler.postDelayed(this, PLAY_INTERVAL);
            }
        }
    };

    public SlidingPlayView(Context context) {
        super(context);
        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View page = pages.get(position);
                // A listener is attached only to pages that have none, so a page with its own
                // listener keeps it. A page instantiated again gets no second wrapper, and it
                // keeps reporting the position captured the first time.
                if (!page.hasOnClickListeners()) {
                    page.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onClick(position);
                            }
                        }
                    });
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager drop and rebuild every page on
                // notifyDataSetChanged, so clearing or refilling the list shows up.
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // The offset is 0 when a page rests exactly in place, so only moves between pages
                // are reported; an offset of 0.37 reports 37.
                if (scrollListener != null && offset > 0) {
                    scrollListener.onScroll((int) (offset * 100));
                }
            }

            @Override
            public void onPageSelected(int position) {
                markPage(position);
                // With a single page, position 0 is reported only as the left end, because the
                // first test wins.
                if (scrollListener != null && position == 0) {
                    scrollListener.onScrollToLeft();
                } else if (scrollListener != null && position == pages.size() - 1) {
                    scrollListener.onScrollToRight();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (scrollListener != null && state == ViewPager.SCROLL_STATE_IDLE) {
                    scrollListener.onScrollStoped();
                }
            }
        });
        pageLine = new LinearLayout(context);
        pageLine.setPadding(0, 0, dp(10), dp(6));
        // The pager and the dot row are the only real children; pages go into the list instead of
        // the layout.
        super.addView(pager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(pageLine, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /** Adds a page (shown from the next {@link #show()}). */
    @Override
    public void addView(View page) {
        pages.add(page);
    }

    /** Takes all pages away. */
    @Override
    public void removeAllViews() {
        stopPlay();
        pages.clear();
        pager.getAdapter().notifyDataSetChanged();
        pageLine.removeAllViews();
    }

    /** Where the line of dots stands across the bottom (a Gravity). */
    public void setPageLineHorizontalGravity(int gravity) {
        // BOTTOM is always added, so the dots stay on the row's lower edge whatever horizontal
        // gravity is given.
        pageLine.setGravity(gravity | Gravity.BOTTOM);
    }

    /** The scroll view holding the banner: it leaves the banner's sideways moves to the banner. */
    public void setParentScrollView(ScrollView scrollView) {
        parentScrollView = scrollView;
    }

    public void setOnItemClickListener(SlidingItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnPageScrolledListener(PageScrollListener listener) {
        scrollListener = listener;
    }

    /** Shows the pages added, from the first, with a dot for each. */
    public void show() {
        pager.getAdapter().notifyDataSetChanged();
        pageLine.removeAllViews();
        // Because pages.size() > 1 is part of the loop condition, a single page shows no dots.
        for (int i = 0; pages.size() > 1 && i < pages.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(4);
            pageLine.addView(dot, params);
        }
        // Jumps without animation, so show always starts at the first page; markPage is called
        // directly so the first dot is lit even when no page change is reported.
        pager.setCurrentItem(0, false);
        markPage(0);
    }

    public void startPlay() {
        // Removing the runnable first keeps repeated startPlay calls from queueing several copies,
        // which would move pages faster than the interval.
        handler.removeCallbacks(next);
        playing = true;
        handler.postDelayed(next, PLAY_INTERVAL);
    }

    public void stopPlay() {
        playing = false;
        handler.removeCallbacks(next);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (parentScrollView != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            // On touch down, the parent scroll view is asked not to intercept this gesture, so
            // sideways swipes reach the pager instead of being taken as vertical scrolling.
            parentScrollView.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);
    }

    private void markPage(int position) {
        for (int i = 0; i < pageLine.getChildCount(); i++) {
            // Builds a fresh oval for each dot on every call: white for the current page and
            // half-transparent white for the rest.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            pageLine.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
