package com.elveza.android.stocktable.ui.fragment;

import android.content.Intent;

import com.elveza.android.base.fragment.AbsFragment;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

/**
 * Base of the quote table pages with a title bar: whether the page is shown, and the opening of a
 * stock's page with the stocks around it.
 */
public abstract class BaseStockTableFragment extends AbsFragment {
    protected EMTitleBar titleBar;
    protected boolean isShowing;
    /** The most rows one request asks for: the length of the recently viewed list. */
    protected int maxRequestCount = 50;

    @Override
    public void onResume() {
        super.onResume();
        isShowing = true;
    }

    /** The title bar's refresh button is dimmed while a refresh is asked for. */
    protected void beforeRequest() {
        if (titleBar != null) {
            titleBar.getRightSecondaryCtv().setAlpha(0.5f);
        }
    }

    /** New rows are shown: the refresh button is lit again. */
    protected void onDataRefreshed() {
        if (titleBar != null) {
            titleBar.getRightSecondaryCtv().setAlpha(1f);
        }
    }

    protected void initTitleBar(EMTitleBar titleBar, String title) {
        this.titleBar = titleBar;
        titleBar.setTitleText(title);
    }

    /** Opens the stock's page; the manager lets it step to the stocks around it. */
    protected void openStockDetail(NearStockManager manager, Stock stock) {
        if (stock == null || getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(getActivity(), "com.elveza.android.activity.StockActivity");
        intent.putExtra("stock", stock);
        intent.putExtra("KEY_NEAR_STOCK_MANAGER", manager);
        startActivity(intent);
    }
}
