/*
 * Opens one Hong Kong stock-pick list, chosen by the intent extra arg_page_type. Types 1 to 4 and
 * the default inflate the hk list layout, build a BaseListPage subclass on the content root with
 * the screen's request models, and refresh it once. Type 5 instead builds a title bar and a
 * fragment container in code and hosts HKActiveDealFragment. That fragment's title-bar refresh is
 * ended through onDataLoaded.
 */
package com.elveza.android.stockpick.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elveza.android.stock.R;
import com.elveza.android.stockpick.activity.base.StockPickDsyActivity;
import com.elveza.android.stockpick.fragment.HKActiveDealFragment;
import com.elveza.android.stockpick.list.hk.BaseListPage;
import com.elveza.android.stockpick.list.hk.DecisionListPage;
import com.elveza.android.stockpick.list.hk.IndustryLeaderListPage;
import com.elveza.android.stockpick.list.hk.NewHighStageListPage;
import com.elveza.android.stockpick.list.hk.StockRateListPage;
import com.elveza.android.stockpick.list.hk.ValueGrowthPage;
import com.elveza.android.stockpick.ui.RefreshableTitleBar;
import com.elveza.android.util.DensityUtil;

/**
 * The Hong Kong stock-pick lists, one a screen, by the extra {@code arg_page_type}: 0 the rated
 * stock pool, 1 industry leaders, 2 value growth, 3 the strongest stage, 4 DK decisions, 5 the
 * connect stocks with unusual trading.
 */
public class StockPickHKActivity extends StockPickDsyActivity implements HKActiveDealFragment.DataLoadListener {

    /**
     * This is set only on the type-5 path and stays null for the list pages, which is why
     * onDataLoaded checks it.
     */
    private RefreshableTitleBar dealTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0. Type 0, and any value the switch does not handle, falls to
        // the default rated-stock page.
        int type = getIntent().getIntExtra("arg_page_type", 0);
        if (type == 5) {
            showActiveDeals(savedInstanceState);
            // Returning here keeps the list layout below from replacing the view tree that
            // showActiveDeals just built.
            return;
        }
        setContentView(R.layout.stkpick_activity_hk_list);
        View root = findViewById(android.R.id.content);
        BaseListPage page;
        switch (type) {
            case 1:
                page = new IndustryLeaderListPage(root, getReqModelManager());
                break;
            case 2:
                page = new ValueGrowthPage(root, getReqModelManager());
                break;
            case 3:
                page = new NewHighStageListPage(root, getReqModelManager());
                break;
            case 4:
                page = new DecisionListPage(root, getReqModelManager());
                break;
            default:
                page = new StockRateListPage(root, getReqModelManager());
                break;
        }
        // The page is not kept in a field; it is only refreshed once, here.
        page.refresh();
    }

    private void showActiveDeals(Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        dealTitleBar = new RefreshableTitleBar(this);
        dealTitleBar.setTitleText("活跃成交");
        dealTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 48 dp is converted to pixels for the title bar's fixed height. The container below takes
        // the rest of the height through a height of 0 and a weight of 1.
        root.addView(dealTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(48)));
        FrameLayout container = new FrameLayout(this);
        // The container gets the id rl_content so that the fragment transaction can target it and
        // findFragmentById can find the fragment after recreation.
        container.setId(R.id.rl_content);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        final HKActiveDealFragment fragment;
        // On a fresh start the fragment is added. After recreation the fragment manager has
        // already restored it, so it is looked up instead of being added a second time.
        if (savedInstanceState == null) {
            fragment = HKActiveDealFragment.newInstance(0);
            getSupportFragmentManager().beginTransaction().add(R.id.rl_content, fragment).commit();
        } else {
            fragment = (HKActiveDealFragment) getSupportFragmentManager().findFragmentById(R.id.rl_content);
        }
        dealTitleBar.setOnRefreshListener(new RefreshableTitleBar.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A title-bar refresh reloads the fragment, and the title bar's refresh ends when
                // onDataLoaded is called.
                fragment.refresh();
            }
        });
    }

    @Override
    public void onDataLoaded() {
        if (dealTitleBar != null) {
            dealTitleBar.finishRefresh();
        }
    }
}
