/*
 * Builds a row of two equal-width tabs at run time. showTab colours the tabs and rebuilds the list
 * with one switch per kind through KLineConfigActivity.addSwitch. Each switch is keyed by tab
 * index and kind, so the two tabs keep separate settings for the same kind. Switching tabs changes
 * only the index used in the keys and which tab is highlighted.
 */
package com.elveza.android.stocktable.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.activity.KLineConfigActivity;
import com.elveza.android.base.BaseActivity;
import com.elveza.android.stock.R;
import com.elveza.android.util.ColorUtil;

/**
 * Which kinds of quick moves (异动) are shown, for the market and for single stocks: one tab
 * each, the one in the extra "target_tab" first; each kind switched on or off and kept.
 */
public class FluctuationSettingActivity extends BaseActivity {

    private static final String[] TABS = {"大盘异动", "个股异动"};
    private static final String[] KINDS = {"火箭发射", "快速反弹", "高台跳水", "加速下跌", "大笔买入", "大笔卖出"};

    private ViewGroup tabs;
    private ViewGroup list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list);
        ((TextView) findViewById(R.id.setting_title)).setText("异动设置");
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabs = (ViewGroup) findViewById(R.id.setting_tabs);
        // Made visible here instead of relying on the layout's default state.
        tabs.setVisibility(View.VISIBLE);
        list = (ViewGroup) findViewById(R.id.setting_list);
        for (int i = 0; i < TABS.length; i++) {
            // The loop variable is copied into a final local because the anonymous listener can
            // only capture final locals.
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(TABS[i]);
            tab.setGravity(android.view.Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            // Zero width with weight 1 splits the row evenly, one half per tab.
            tabs.addView(tab, new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        int target = getIntent().getIntExtra("target_tab", 0);
        // An out-of-range extra such as 5 or -1 falls back to the first tab, so the index always
        // names an existing tab.
        showTab(target >= 0 && target < TABS.length ? target : 0);
    }

    private void showTab(int index) {
        // Every tab is recoloured on each call, so only the selected one keeps the highlight
        // colour.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(ColorUtil.getColor(i == index
                    ? R.color.em_skin_color_21_1 : R.color.em_skin_color_16_1));
        }
        // Drops the previous tab's switches first; otherwise both sets would stack in the list.
        list.removeAllViews();
        for (String kind : KINDS) {
            // For tab 1 and 火箭发射 the key is "fluctuation_1_火箭发射"; every kind is passed true as the
            // last argument.
            KLineConfigActivity.addSwitch(list, kind, "fluctuation_" + index + "_" + kind, true);
        }
    }
}
