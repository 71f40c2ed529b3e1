/*
 * Shows the news module's self-stock news fragment under a title bar with a back button. The
 * fragment comes from the NewsPageProvider that ModuleRouter returns, and it is given a
 * fromSelfStock=true argument before it is added to the container.
 */
package com.elveza.android.stocktable.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.news.pages.NewsPageProvider;
import com.elveza.android.stock.R;
import com.elveza.android.ui.titlebar.EMTitleBar;

/**
 * 自选资讯：自选股的新闻、公告、研报（全部、新闻、公告、研报四栏，资讯模块的自选资讯页，参数 fromSelfStock 使它略去
 * 指数与板块）。dfcft://selfstock?selfcode=1（即 10200：自选股页的第 2 页）打开它，OPEN_INFO_FLAG 为 2。
 */
public class SelfStockInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_stock_info);
        EMTitleBar titleBar = (EMTitleBar) findViewById(R.id.self_stock_info_titlebar);
        titleBar.setTitleText(getString(R.string.self_stock_info_title));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already in the container, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment info = ModuleRouter.getModule(NewsPageProvider.class).createTabSelfNewsFragment();
            Bundle args = new Bundle();
            args.putBoolean("fromSelfStock", true);
            // The arguments are set before the transaction commits, while the fragment is still
            // unattached.
            info.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.self_stock_info_container, info).commit();
        }
    }
}
