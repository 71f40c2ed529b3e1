/*
 * Hosts two tabs, hot spots and followed themes, switched by a FixedTabLayout, plus a title-bar
 * button that opens ThemeSearchActivity. Each tab's fragment is created the first time its tab is
 * selected. After that it is shown or hidden rather than replaced, so it keeps its state.
 * Selecting position 0 at the end of onCreate shows the first tab.
 */
package com.elveza.android.stockpick.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.elveza.android.display.ui.FixedTabLayout;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.activity.base.StockPickDsyActivity;
import com.elveza.android.stockpick.fragment.ConcernFragment;
import com.elveza.android.stockpick.fragment.HotSpotFragment;
import com.elveza.android.ui.titlebar.EMTitleBar;

/**
 * The theme investing page (dfcft://thematicinvestment): the hot-spot tab and the followed-themes
 * tab, and a search for themes in the title bar.
 */
public class ThematicInvestmentActivity extends StockPickDsyActivity {

    /**
     * Cache of the two tab fragments by position. Entries are filled in show, either from the
     * fragment manager or as new fragments.
     */
    private final Fragment[] tabs = new Fragment[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stkpick_activity_thematic_investment);
        EMTitleBar titleBar = (EMTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText("主题投资");
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightText("搜索");
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ThematicInvestmentActivity.this, ThemeSearchActivity.class));
            }
        });
        FixedTabLayout tabLayout = (FixedTabLayout) findViewById(R.id.tab_theme);
        tabLayout.setTabs(new String[]{"热点", "关注"});
        tabLayout.setOnTabSelectedListener(new FixedTabLayout.TabSelectedListener() {
            @Override
            public void onTabSelected(FixedTabLayout.TabItem tabItem) {
                show(tabItem.getPosition());
            }
        });
        tabLayout.setSelectedPosition(0);
    }

    private void show(int position) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == null) {
                // After recreation the fragment manager may already hold a tab under the tag "tab"
                // plus its index. That fragment is reused here so no duplicate is added.
                tabs[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            }
            if (i != position && tabs[i] != null) {
                // Every other existing tab is hidden, not removed, so it can be shown again
                // without being rebuilt.
                ft.hide(tabs[i]);
            }
        }
        if (tabs[position] == null) {
            // Position 0 makes a HotSpotFragment and any other position a ConcernFragment. The tag
            // given here is what the lookup above finds later.
            tabs[position] = position == 0 ? new HotSpotFragment() : new ConcernFragment();
            ft.add(R.id.rl_content, tabs[position], "tab" + position);
        } else {
            ft.show(tabs[position]);
        }
        // Committing while allowing state loss means a tab switch after the state has been saved
        // does not throw.
        ft.commitAllowingStateLoss();
    }
}
