/*
 * Adjusts TabLayout tabs by walking the first child, the strip holding one view per tab. It can
 * give every tab the same side padding, a fixed pixel width, or a minimum width measured from the
 * tab's text. adjustTabSpacing and setupTabLayout both call setTabPadding, and setupTab calls
 * setTabWidthByChars. A single tab's view is reached by reflection. findText runs a depth-first
 * search for the first TextView and is also used by TabIndicatorHelper.
 */
package com.elveza.android.stocktable.helper;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * TabLayout 的间距和宽度：TabLayout 的第一个子 View 是放各个 tab 的条，其中每个子 View 是一个 tab。
 */
public class TabLayoutUtils {

    private static ViewGroup strip(TabLayout tabLayout) {
        // Returns null when the layout is null, has no children, or its first child is not a
        // ViewGroup; the callers then do nothing.
        if (tabLayout == null || tabLayout.getChildCount() == 0 || !(tabLayout.getChildAt(0) instanceof ViewGroup)) {
            return null;
        }
        return (ViewGroup) tabLayout.getChildAt(0);
    }

    private static int dp(View view, float dp) {
        // Rounds dp to pixels: 8dp at density 3.0 is 8 * 3 + 0.5 = 24.5, which the cast makes 24.
        return (int) (dp * view.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Gives every tab paddingDp on its left and right.
     */
    public static void setTabPadding(TabLayout tabLayout, int paddingDp) {
        ViewGroup strip = strip(tabLayout);
        if (strip == null) {
            return;
        }
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tabView = strip.getChildAt(i);
            int padding = dp(tabView, paddingDp);
            tabView.setPadding(padding, tabView.getPaddingTop(), padding, tabView.getPaddingBottom());
            // The minimum width is cleared, so the tab's text and the new padding set its width.
            tabView.setMinimumWidth(0);
        }
    }

    public static void adjustTabSpacing(TabLayout tabLayout, int paddingDp) {
        setTabPadding(tabLayout, paddingDp);
    }

    public static void setupTabLayout(TabLayout tabLayout, int paddingDp) {
        setTabPadding(tabLayout, paddingDp);
    }

    /**
     * Gives every tab the same width in pixels.
     */
    public static void setTabWidth(TabLayout tabLayout, int widthPx) {
        ViewGroup strip = strip(tabLayout);
        if (strip == null) {
            return;
        }
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tabView = strip.getChildAt(i);
            tabView.setMinimumWidth(widthPx);
            ViewGroup.LayoutParams params = tabView.getLayoutParams();
            // When the layout params are null, only the minimum width is applied.
            if (params != null) {
                params.width = widthPx;
                tabView.setLayoutParams(params);
            }
        }
    }

    /**
     * Makes the tab at least as wide as chars characters of its text.
     */
    public static void setTabWidthByChars(TabLayout.Tab tab, int chars) {
        View tabView = tabView(tab);
        if (tabView == null) {
            return;
        }
        TextView text = findText(tabView);
        // The width of 中 in the text's paint counts as one character; with no TextView, 14dp is
        // used instead.
        float charWidth = text != null ? text.getPaint().measureText("中") : dp(tabView, 14);
        // With 42px per character, 3 characters and 20px of padding on each side, the minimum
        // width is 126 + 40 = 166.
        tabView.setMinimumWidth((int) (charWidth * chars) + tabView.getPaddingLeft() + tabView.getPaddingRight());
    }

    /**
     * The tab's view is held in its private field mView.
     */
    private static View tabView(TabLayout.Tab tab) {
        if (tab == null) {
            return null;
        }
        try {
            // If the field is missing or cannot be read, the exception is caught, null is returned
            // and the caller does nothing.
            Field field = TabLayout.Tab.class.getDeclaredField("mView");
            field.setAccessible(true);
            return (View) field.get(tab);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setupTab(TabLayout.Tab tab, int chars) {
        setTabWidthByChars(tab, chars);
    }

    static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        // Children are searched in order and each subtree fully before the next, so the first
        // TextView found wins.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = findText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
