/*
 * Links the index block and its two compact minute charts, the group tabs and the child
 * SelfStockHQFragment through SelfStockManager's group in use. onActivityCreated builds the charts
 * and the index presenter, then adds or reuses the table fragment and connects its presenter to
 * the index presenter. It then calls reloadGroups. Every group change ends in useGroup, which
 * records the group, rebinds the indexes and refreshes the table. setActive passes activity on to
 * both the index presenter and the table.
 */
package com.elveza.android.stocktable.ui.fragment.selfstock;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.base.stock.AbsSelfStockFragment;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.fragment.chart.SelfStockMinuteChartFragment;
import com.elveza.android.stocktable.adapter.SelfStockIndexFPAdapter;
import com.elveza.android.stocktable.helper.IndexCodes;
import com.elveza.android.stocktable.indexblock.IndexBlockHQPresenter;
import com.elveza.android.stocktable.ui.view.IndexBlockView;
import com.elveza.stock.selfstock.SelfStockConfig;
import com.elveza.stock.selfstock.bean.SelfStockGroupPo;
import com.elveza.stock.selfstock.bean.SelfStockIndexPo;
import com.elveza.stock.selfstock.bean.SelfStockItem;
import com.elveza.stock.selfstock.manager.SelfStockManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选股分组页：上方是当前分组的两个指数（点一个指数展开或收起它的分时图），中间是分组标签，下面是所选分组的自选股行情表。
 * 选一个分组即把它设为正在使用的分组，行情表随之重新加载；行情表把它的代码交给指数栏，下拉刷新时也刷新指数栏。
 */
public class SelfStockGroupFragment extends AbsSelfStockFragment {

    private TabLayout groupTabs;
    private ViewPager chartPager;
    private IndexBlockView indexBlock;
    private IndexBlockHQPresenter indexPresenter;
    private SelfStockIndexFPAdapter chartAdapter;
    private SelfStockHQFragment hqFragment;
    private final List<SelfStockGroupPo> groups = new ArrayList<>();
    /**
     * This is true only while reloadGroups rebuilds the tabs, so the tab listener ignores the
     * selection made during the rebuild.
     */
    private boolean reloading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selfstock_group_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        indexBlock = (IndexBlockView) view.findViewById(R.id.self_stock_index_block);
        chartPager = (ViewPager) view.findViewById(R.id.self_stock_index_chart_pager);
        groupTabs = (TabLayout) view.findViewById(R.id.self_stock_group_tabs);
        ArrayList<SelfStockMinuteChartFragment> charts = new ArrayList<>();
        // Two chart pages are created, one for each index slot bound in bindIndexes.
        for (int i = 0; i < 2; i++) {
            SelfStockMinuteChartFragment chart = new SelfStockMinuteChartFragment();
            chart.setCompactMode(true);
            charts.add(chart);
        }
        chartAdapter = new SelfStockIndexFPAdapter(getChildFragmentManager(), charts);
        chartPager.setAdapter(chartAdapter);
        indexPresenter = new IndexBlockHQPresenter(this, true);
        indexPresenter.setPressListener(new IndexBlockHQPresenter.IndexBlockPressListener() {
            @Override
            public void onStockPressed(SelfStockItem stock) {
                // Pressing the index whose chart is showing hides it, and pressing the other index
                // shows its chart without animation. A code not found in the adapter (-1) hides
                // the pager.
                int position = chartAdapter.indexOfStock(stock.getCode());
                boolean same = chartPager.getVisibility() == View.VISIBLE && chartPager.getCurrentItem() == position;
                chartPager.setVisibility(same || position < 0 ? View.GONE : View.VISIBLE);
                if (!same && position >= 0) {
                    chartPager.setCurrentItem(position, false);
                }
            }

            @Override
            public void onPressChanged(boolean pressed) {
            }
        });
        groupTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!reloading) {
                    useGroup(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        addHQFragment();
        reloadGroups("");
    }

    private void addHQFragment() {
        // The fragment is looked up by tag first, so a table restored by the child fragment
        // manager is reused instead of added a second time.
        hqFragment = (SelfStockHQFragment) getChildFragmentManager().findFragmentByTag("SelfStockHQFragment");
        if (hqFragment == null) {
            hqFragment = new SelfStockHQFragment();
            // commitNow adds the fragment synchronously, so it is attached before its presenter is
            // taken below.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.self_stock_group_container, hqFragment, "SelfStockHQFragment").commitNow();
        }
        // the table hands its codes to the index block and refreshes it with its own refresh
        hqFragment.getPresenter().setListener(indexPresenter);
    }

    /**
     * Rebuilds the group tabs from the groups kept now and selects the given group, or the group
     * in use when groupId is empty or unknown.
     */
    public void reloadGroups(String groupId) {
        // Nothing happens before onActivityCreated has found the views.
        if (groupTabs == null) {
            return;
        }
        SelfStockManager manager = SelfStockManager.getInstance();
        // A null or empty groupId keeps the group in use. Any other id is made the group in use
        // before the group and list are read.
        if (groupId != null && !groupId.isEmpty()) {
            manager.changeUsingSelfStockGroup(groupId);
        }
        SelfStockGroupPo using = manager.getGroup(false);
        groups.clear();
        groups.addAll(manager.getGroupList(false));
        reloading = true;
        groupTabs.removeAllTabs();
        // This stays 0, the first tab, when no group matches the one in use or when there is no
        // group in use.
        int selected = 0;
        for (int i = 0; i < groups.size(); i++) {
            SelfStockGroupPo group = groups.get(i);
            // Tabs are added unselected, so building them selects nothing; the single tab.select
            // below is ignored because the reloading flag is set.
            groupTabs.addTab(groupTabs.newTab().setText(group.getGroupName()), false);
            if (using != null && using.getGroupId() != null && using.getGroupId().equals(group.getGroupId())) {
                selected = i;
            }
        }
        TabLayout.Tab tab = groupTabs.getTabAt(selected);
        if (tab != null) {
            tab.select();
        }
        reloading = false;
        // useGroup is called exactly once here with the chosen index, whatever the tab listener
        // did.
        useGroup(selected);
    }

    private void useGroup(int position) {
        // An index past the end of the list, such as 0 when there are no groups, skips the group
        // change but still rebinds the indexes and refreshes the table.
        if (position < groups.size()) {
            SelfStockManager.getInstance().changeUsingSelfStockGroup(groups.get(position).getGroupId());
            // This stores the tab index, not the group id.
            SelfStockConfig.currentGroupId = position;
        }
        bindIndexes();
        // The table is skipped while it has no view. setActive(true) is repeated only while this
        // page is active, so a hidden page does not start fetching.
        if (hqFragment != null && hqFragment.getView() != null) {
            hqFragment.updateSelfStockState(false);
            if (isActive()) {
                hqFragment.setActive(true);
            }
        }
    }

    /** The two indexes of the group in use, Shanghai and Shenzhen when it names none. */
    private void bindIndexes() {
        SelfStockIndexPo index = SelfStockManager.getInstance().getCurrentSelfStockIndex();
        String code1 = index != null ? index.getIndexCode1() : null;
        String code2 = index != null ? index.getIndexCode2() : null;
        // Each slot falls back on its own. A group with only code1 set keeps its first index and
        // gets IndexCodes.szIndex in the second; a name is taken from the group only when its code
        // is.
        String name1 = code1 == null || code1.isEmpty() ? IndexCodes.shIndex.getName() : index.getIndexName1();
        String name2 = code2 == null || code2.isEmpty() ? IndexCodes.szIndex.getName() : index.getIndexName2();
        code1 = code1 == null || code1.isEmpty() ? IndexCodes.shIndex.getCodeWithMarket() : code1;
        code2 = code2 == null || code2.isEmpty() ? IndexCodes.szIndex.getCodeWithMarket() : code2;
        List<SelfStockItem> items = new ArrayList<>();
        items.add(new SelfStockItem(code1, name1));
        items.add(new SelfStockItem(code2, name2));
        // The block and the chart pager get the same two codes in the same order, so indexOfStock
        // in onStockPressed finds the chart of the pressed index.
        indexPresenter.setBlockStockList(indexBlock, items);
        chartAdapter.bindStocks(code1, name1, code2, name2);
        if (isActive()) {
            indexPresenter.refreshQuotes();
        }
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (indexPresenter != null) {
            // The presenter is paused while the page is inactive and refreshed right away when the
            // page becomes active.
            indexPresenter.setPaused(!active);
            if (active) {
                indexPresenter.refreshQuotes();
            }
        }
        // Activity is passed to the table whether or not its view exists.
        if (hqFragment != null) {
            hqFragment.setActive(active);
        }
    }
}
