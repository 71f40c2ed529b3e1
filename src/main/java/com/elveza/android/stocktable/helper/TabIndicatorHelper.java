/*
 * Bolds the text of the selected tab in a TabLayout's tab strip and unbolds the others. It
 * remembers the layout and position of the last call so that refresh can repeat it. The layout is
 * held through a WeakReference, so the helper does not keep a screen's tabs alive. The three
 * on...TabSelected methods all call updateIndicator unchanged.
 */
package com.elveza.android.stocktable.helper;

import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 标出 TabLayout 中选中的 tab：选中的 tab 文字加粗，其余不加粗。记住最近一次标出的 TabLayout，refresh 时重新标出。
 */
public class TabIndicatorHelper {
    private static WeakReference<TabLayout> lastLayout;
    private static int lastPosition;

    public static void updateIndicator(TabLayout tabLayout, int position) {
        // The tabs live in the first child ViewGroup. Without one, nothing is styled and the last
        // layout and position stay as they were.
        if (tabLayout == null || tabLayout.getChildCount() == 0 || !(tabLayout.getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        lastLayout = new WeakReference<TabLayout>(tabLayout);
        lastPosition = position;
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView text = TabLayoutUtils.findText(strip.getChildAt(i));
            if (text != null) {
                // A position out of range bolds no tab, and a tab with no TextView is skipped.
                text.setTypeface(i == position ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
        }
    }

    public static void onHotTabSelected(TabLayout tabLayout, int position) {
        updateIndicator(tabLayout, position);
    }

    public static void onMarketTabSelected(TabLayout tabLayout, int position) {
        updateIndicator(tabLayout, position);
    }

    public static void onHsgtTabSelected(TabLayout tabLayout, int position) {
        updateIndicator(tabLayout, position);
    }

    public static void refresh() {
        // Null before the first update, or once the layout has been garbage-collected.
        TabLayout tabLayout = lastLayout == null ? null : lastLayout.get();
        if (tabLayout != null) {
            updateIndicator(tabLayout, lastPosition);
        }
    }
}
