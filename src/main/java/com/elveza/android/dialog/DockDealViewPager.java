package com.elveza.android.dialog;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the dock's trade dialog. It remembers the page last shown, so that the dialog
 * opens there again, unless it is told not to restore it.
 */
public class DockDealViewPager extends ViewPager {

    private static int lastPage = -1;

    public DockDealViewPager(Context context) {
        super(context);
        init();
    }

    public DockDealViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                lastPage = position;
            }
        });
    }

    /** True goes back to the page last shown, when this pager has it; false keeps the page set. */
    public void setNeedRestoreState(boolean restore) {
        if (restore && getAdapter() != null && lastPage >= 0 && lastPage < getAdapter().getCount()) {
            setCurrentItem(lastPage, false);
        } else {
            lastPage = getCurrentItem();
        }
    }
}
