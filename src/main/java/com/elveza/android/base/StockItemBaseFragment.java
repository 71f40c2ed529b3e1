package com.elveza.android.base;

import android.support.v4.app.Fragment;
import android.view.View;

import com.elveza.android.chart.ChartFragment;
import com.elveza.android.util.FragmentUtil;
import com.elveza.stock.bean.Stock;

/**
 * A page of a stock's screen below its charts (deals, order book, company data, forum): bound to
 * a stock and switched on and off like a chart.
 */
public abstract class StockItemBaseFragment extends ChartFragment {

    /** Binds the stock and starts the page. */
    public void load(Stock stock) {
        inactivate();
        bindStock(stock);
        activate();
    }

    /** Shows the child page under the tag in the container, hiding the others there. */
    public Fragment showOrCreateFragment(int containerViewId, Class<? extends Fragment> clazz, String tag) {
        return FragmentUtil.showOrCreateFragment(getChildFragmentManager(), containerViewId, clazz, tag);
    }

    /** The views that show the page in a screenshot of the given height: by default the page. */
    public View[] getListItemForScreenshot(int height) {
        return getView() == null || height <= 0 ? new View[0] : new View[]{getView()};
    }
}
