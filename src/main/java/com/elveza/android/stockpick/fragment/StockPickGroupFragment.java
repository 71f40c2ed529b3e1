/*
 * Builds the stock-pick home view in code: a two-tab bar over a vertical column of text rows, and
 * each row opens its tool through CustomURL when tapped. Picking a tab rebuilds the rows from that
 * tab's table. currentTab remembers the choice, so a view built later opens on the same tab, and
 * selectTab may be called before or after the view exists.
 */
package com.elveza.android.stockpick.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.stock.R;
import com.elveza.android.stocktable.ui.fragment.quote.QuoteTabBaseFragment;
import com.elveza.android.util.CustomURL;

/**
 * 选股主页：A 股、港股两个 tab，每个 tab 列出选股工具，点击经 CustomURL 打开对应的选股页面。
 */
public class StockPickGroupFragment extends QuoteTabBaseFragment {
    /**
     * Each entry is a pair: index 0 is the label shown in the row, and index 1 is the address
     * passed to CustomURL.handle; tab 0 reads this table.
     */
    private static final String[][] A_SHARE = {
            {"涨停题材", "dfcft://stockpick/limitupsubject"},
            {"涨停揭秘", "dfcft://stockpick/limitupexpose"}};
    /**
     * showTab reads this table for every index other than 0, so tab 1 lists these six tools.
     */
    private static final String[][] HONG_KONG = {
            {"行业龙头", "dfcft://stockpickhk/industryleader"},
            {"价值成长", "dfcft://stockpickhk/valuegrowth"},
            {"创新高", "dfcft://stockpickhk/newhighstage"},
            {"多空决策", "dfcft://stockpickhk/dkdecision"},
            {"活跃成交", "dfcft://stockpickhk/hkactivedeal"},
            {"可转债", "dfcft://stockpickhk/convertiblebond"}};

    private TabLayout tabLayout;
    private LinearLayout entries;
    /**
     * Starts at 0, the A-share tab, and survives view rebuilds; selectTab can set it before
     * onCreateView runs.
     */
    private int currentTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(getResources().getColor(R.color.quote_page_bg));
        tabLayout = new TabLayout(context);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.quote_stock_pick_a_share));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.quote_stock_pick_hk));
        tabLayout.setTabTextColors(getResources().getColor(R.color.quote_flat), getResources().getColor(R.color.quote_rise));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.quote_rise));
        root.addView(tabLayout);
        entries = new LinearLayout(context);
        entries.setOrientation(LinearLayout.VERTICAL);
        root.addView(entries);
        // The listener is added before the tab is selected below, so selecting tab 1 fills the
        // rows through onTabSelected.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the tab that is already shown keeps its rows as they are.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first tab added is already selected, so for tab 0 this only fires onTabReselected,
        // which does nothing.
        tabLayout.getTabAt(currentTab).select();
        // Fills the rows for tab 0, which the listener does not; for tab 1 the rows, already
        // filled by the listener, are cleared and built again.
        showTab(currentTab);
        return root;
    }

    /**
     * Clears the column first so rows never pile up across tab switches, then adds one row per
     * entry of the chosen table.
     */
    private void showTab(int index) {
        currentTab = index;
        entries.removeAllViews();
        // Converts 16 dp to pixels for this screen, for example 32 px at density 2.0; the same
        // value pads all four sides of each row.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (final String[] entry : index == 0 ? A_SHARE : HONG_KONG) {
            TextView row = new TextView(getContext());
            row.setText(entry[0]);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(getResources().getColor(R.color.quote_block_name));
            row.setPadding(padding, padding, padding, padding);
            // entry is final, so each listener keeps the pair of its own row.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomURL.handle(entry[1]);
                }
            });
            entries.addView(row);
        }
    }

    /**
     * 0 shows the A-share tools, 1 the Hong Kong ones; other values are ignored.
     */
    public void selectTab(int index) {
        // Any index outside 0..1 leaves both the stored tab and the bar unchanged.
        if (index < 0 || index > 1) {
            return;
        }
        // Stored first, so if the view is not built yet, onCreateView opens on this tab.
        currentTab = index;
        // tabLayout stays null until onCreateView has run.
        if (tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null) {
                // On a tab not already selected this fires onTabSelected, which rebuilds the rows.
                tab.select();
            }
        }
    }
}
